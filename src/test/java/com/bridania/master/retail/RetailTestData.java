/*
 * Shared setup for the retail tests: taqueria inserts a POI, its type link and one menu item into
 * the app database; insert builds a row from alternating column names and values; backend starts a
 * FestBackend on an empty JSON file and sets GP_BASE_URL to it. Tests call backend before opening
 * screens that fetch from that URL.
 */
package com.bridania.master.retail;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;

import com.bridania.backend.FestBackend;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.settings.AppSettings;

import java.io.File;
import java.nio.file.Files;

/**
 * Sample rows, the backend stand-in and waiting for background work, for the retail tests.
 */
public final class RetailTestData {

    /** A food stand (type 5, which takes reviews) with one menu item. */
    public static void taqueria() {
        Database db = DatabaseManager.getAppDatabase();
        insert(db, "POI", "MapPinId", 10, "MapPinTypeId", 5, "MapPinName", "Taco Stand", "MapPinTypeDisplayName", "Food",
                "MapPinDescription", "Best tacos", "MapPinCommonLocation", "Midway", "Lat", 41.1, "Long", -87.2);
        // The link row marks type 5 ReviewsEnabled=1, and the POI row above refers to type 5
        // through MapPinTypeId.
        insert(db, "MapPinItemLink", "MapPinTypeId", 5, "ReviewsEnabled", 1);
        // Menu item 100 belongs to POI 10 through its MapPinId.
        insert(db, "MapPinItem", "MapPinItemId", 100, "MapPinId", 10, "MapPinItemName", "Fish Taco",
                "MapPinItemAverageRating", 4.5, "NumberOfReviews", 2, "Tries", 7);
    }

    /**
     * Arguments alternate column name, then value; every value is stored as its String.valueOf
     * text, e.g. 41.1 becomes "41.1". An odd count throws ArrayIndexOutOfBoundsException at i + 1,
     * and a name that is not a String throws ClassCastException.
     */
    public static void insert(Database db, String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        db.insert(table, values);
    }

    /** Starts the backend stand-in and points the app's base URL at it. */
    public static FestBackend backend() throws Exception {
        File data = File.createTempFile("festival", ".json");
        // The data file holds only an empty JSON object.
        Files.write(data.toPath(), "{}".getBytes("UTF-8"));
        FestBackend backend = FestBackend.start(data);
        AppSettings.getPreferences().putString("GP_BASE_URL", backend.baseUrl());
        return backend;
    }

}
