/*
 * Declares the VenueAddress table, whose rows point to a venue through VenueId; VenueAddressId,
 * listed first, is its id column.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;

/**
 * Table of venue addresses.
 */
public final class VenueAddressTable {
    public static final ModelTable TABLE = new PlainTable("VenueAddress", null, "VenueAddressId INTEGER PRIMARY KEY,VenueId INTEGER,Address1 TEXT,City TEXT,StateName TEXT,Zip TEXT");
}
