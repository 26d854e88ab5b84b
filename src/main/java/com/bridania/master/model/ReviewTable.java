/*
 * Declares the Review table's schema only; its type is null and it makes no models, so asking its
 * TABLE for one throws UnsupportedOperationException.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;

/**
 * Table of the reviews of events (EventId), POIs (MapPinId) and parking (AlertId).
 */
public final class ReviewTable {
    public static final ModelTable TABLE = new PlainTable("Review", null, "ReviewId INTEGER PRIMARY KEY,EventId INTEGER,MapPinId INTEGER,AlertId INTEGER,Rating DOUBLE,ReviewTitle TEXT,ReviewText TEXT,CreatedDate INTEGER");
}
