/*
 * Declares the Lisnr table, storing a content type and a content URL for each LisnrId key.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;

/**
 * Table of LISNR audio content.
 */
public final class LisnrTable {
    public static final ModelTable TABLE = new PlainTable("Lisnr", null, "LisnrId INTEGER PRIMARY KEY,ContentType TEXT,ContentUrl TEXT");
}
