/*
 * Declares the Venue table's schema; VenueId, listed first, is the column that lookups by id use.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;

/**
 * Table of venues.
 */
public final class VenueTable {
    public static final ModelTable TABLE = new PlainTable("Venue", null, "VenueId INTEGER PRIMARY KEY,VenueName TEXT");
}
