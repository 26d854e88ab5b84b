/*
 * Declares the NewsSource table, naming each SourceId, the same key name that NewsItems rows
 * carry.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;

/**
 * Table of news sources.
 */
public final class NewsTable {
    public static final ModelTable TABLE = new PlainTable("NewsSource", null, "SourceId INTEGER PRIMARY KEY,SourceName TEXT");
}
