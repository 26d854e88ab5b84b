/*
 * Declares the MapPinItemLink table, one ReviewsEnabled flag per MapPinTypeId, beside a matching
 * reviewsEnabled field.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;

/**
 * One row of MapPinItemLink: what the profile of a POI type offers.
 */
public final class MapPinItemLinkTable {

    public static final ModelTable TABLE = new PlainTable("MapPinItemLink", null,
            "MapPinTypeId INTEGER PRIMARY KEY,ReviewsEnabled INTEGER");

    public boolean reviewsEnabled;
}
