/*
 * Models one MapPinItem row, an item offered at the POI whose MapPinId it keeps. The table's
 * createModel fills the model from a cursor, and getId returns MapPinItemId.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;

/**
 * Model for one row of MapPinItem: an item (e.g. a dish) a POI offers.
 */
public final class MapPinItem extends Model {

    public static final ModelTable TABLE = new PlainTable("MapPinItem", ModelType.MAP_PIN_ITEM,
            "MapPinItemId INTEGER PRIMARY KEY,MapPinId INTEGER,MapPinItemName TEXT,MapPinItemPrice DOUBLE,"
            + "MapPinItemAverageRating DOUBLE,NumberOfReviews INTEGER,Tries INTEGER,IsRemoved INTEGER") {
        @Override
        public MapPinItem createModel(final Cursor cursor) {
            // Price and IsRemoved are stored but not copied; POI reads prices straight from this
            // table with its own MIN query.
            final MapPinItem item = new MapPinItem();
            item.itemId = getLong(cursor, "MapPinItemId");
            item.poiId = getLong(cursor, "MapPinId");
            item.name = getString(cursor, "MapPinItemName");
            item.rating = getDouble(cursor, "MapPinItemAverageRating");
            item.reviewCount = getLong(cursor, "NumberOfReviews");
            // Tries is the column behind addCount, so a feed value for Tries shows up here as the
            // add count.
            item.addCount = getLong(cursor, "Tries");
            return item;
        }
    };

    private long itemId;
    private String name;
    public long poiId;
    public double rating;
    public long reviewCount;
    /** How many users added the item to their menu. */
    public long addCount;

    @Override
    public ModelType getModelType() {
        return ModelType.MAP_PIN_ITEM;
    }

    @Override
    public long getId() {
        return itemId;
    }

    public String getName() {
        return name;
    }
}
