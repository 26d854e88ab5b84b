/*
 * Loads the map's pin categories for display. The table is registered with no model type, so
 * Companion.getAll turns rows into MapPinCategory objects by hand instead of through a createModel
 * override.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.DatabaseManager;
import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of MapPinCategories: a retail category of the map.
 */
public final class MapPinCategory {

    public static final ModelTable TABLE = new PlainTable("MapPinCategories", null,
            "MapPinCategoryId INTEGER PRIMARY KEY,SortOrder INTEGER,MapPinCategoryName TEXT,CategoryColor TEXT");

    public long id;
    public String name;
    public String color;

    public static final class Companion {

        /** Every category, by sort order. */
        public static List<MapPinCategory> getAll() {
            final List<MapPinCategory> categories = new ArrayList<>();
            // The query returns every column, but only the id, name and colour are copied;
            // SortOrder only decides list order. An empty table gives an empty list.
            final Cursor c = DatabaseManager.getAppDatabase().rawQuery("SELECT * FROM MapPinCategories ORDER BY SortOrder");
            try {
                while (c.moveToNext()) {
                    final MapPinCategory category = new MapPinCategory();
                    category.id = ModelTable.getLong(c, "MapPinCategoryId");
                    category.name = ModelTable.getString(c, "MapPinCategoryName");
                    category.color = ModelTable.getString(c, "CategoryColor");
                    categories.add(category);
                }
            } finally {
                // Closing in finally releases the cursor even when a getter throws partway through
                // the rows.
                c.close();
            }
            return categories;
        }
    }
}
