/*
 * Declares the MapPinItemType link table, which POITable.getBySubtype joins to reach items of a
 * sub type.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.PlainTable;

/**
 * The MapPinItemType table: links a map pin item to a sub type.
 */
public final class MapPinItemType {

    public static final MapPinItemTypeTable TABLE = new MapPinItemTypeTable();

    public static final class MapPinItemTypeTable extends PlainTable {
        /**
         * Package-private, so code outside this package uses the shared TABLE.
         */
        MapPinItemTypeTable() {
            super("MapPinItemType", null, "MapPinItemTypeId INTEGER PRIMARY KEY,MapPinItemId INTEGER,SubTypeId INTEGER");
        }
    }
}
