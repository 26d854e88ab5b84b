/*
 * Declares the MapPinItemImage table, giving each image row an ImageUrl and the MapPinItemId it
 * belongs to.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;

/**
 * Table of the images of map pin items.
 */
public final class MapPinItemImageTable {
    public static final ModelTable TABLE = new PlainTable("MapPinItemImage", null, "MapPinItemImageId INTEGER PRIMARY KEY,MapPinItemId INTEGER,ImageUrl TEXT");
}
