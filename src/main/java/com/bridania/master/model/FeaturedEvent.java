/*
 * Declares the FeaturedEvent table: one row per EventId, with a SortOrder placing it among
 * featured events.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;

/**
 * Table of featured events.
 */
public final class FeaturedEvent {
    public static final ModelTable TABLE = new PlainTable("FeaturedEvent", null, "EventId INTEGER PRIMARY KEY,SortOrder INTEGER");
}
