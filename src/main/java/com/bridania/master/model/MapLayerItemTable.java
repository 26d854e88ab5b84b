/*
 * Declares the MapLayerItem table: each MapLayerItemId row names a map layer and holds the URL of
 * its image.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;

/**
 * Table of map layer items.
 */
public final class MapLayerItemTable {
    public static final ModelTable TABLE = new PlainTable("MapLayerItem", null, "MapLayerItemId INTEGER PRIMARY KEY,MapLayerName TEXT,ImageUrl TEXT");
}
