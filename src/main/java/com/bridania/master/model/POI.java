/*
 * Models a map POI and keeps its favourite mark in step with the database. POITable.createModel
 * builds each POI from a cursor row and then runs its own lookups on the app database for the sub
 * types and the lowest item price, so every loaded POI costs extra queries. getBySubtype finds
 * POIs through MapPinItem and MapPinItemType and passes each row through createModel. setFavorite
 * writes the mark back with IsDirty set.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.profile.ArtistInfo;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.PlainTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Model for one row of POI: a vendor or place on the festival map.
 */
public final class POI extends Model implements ArtistInfo {

    public static final POITable TABLE = new POITable();

    private long mapPinId;
    private String name;
    private String imageUrl;
    private String subtitle;
    private String location;
    public String description;
    public double latitude;
    public double longitude;
    public String website;
    public String twitter;
    public String facebook;
    public String instagram;
    public double rating;
    public long reviewCount;
    public boolean favorite;
    /** The lowest item price, null when the POI lists no priced item. */
    public String price;
    /**
     * Set by createModel; getSubtypes iterates this list, so a POI built any other way needs the
     * list assigned first.
     */
    public List<SubType> subTypes;

    @Override
    public ModelType getModelType() {
        return ModelType.POI;
    }

    @Override
    public long getId() {
        return mapPinId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getLocation() {
        return location;
    }

    /** The names of the POI's sub types, comma separated; empty when it has none. */
    public String getSubtypes() {
        final StringBuilder text = new StringBuilder();
        for (final SubType subType : subTypes) {
            // The separator is added only once text already exists, so [Tacos, Vegan] gives
            // "Tacos, Vegan" with no leading comma.
            text.append(text.length() == 0 ? "" : ", ").append(subType.name);
        }
        return text.toString();
    }

    /** Saves the user's favourite mark in the row, as a change not yet sent. */
    public void setFavorite(final boolean favorite) {
        // The field is updated before the write, so the in-memory POI shows the new mark even if
        // the update matches no row.
        this.favorite = favorite;
        final ContentValues values = new ContentValues();
        values.put("IsFavorited", favorite);
        values.put("IsDirty", true);
        // LikedTime is whole epoch seconds stored as text; for example, 12345678 ms becomes
        // "12345".
        values.put("LikedTime", String.valueOf(System.currentTimeMillis() / 1000));
        DatabaseManager.getAppDatabase().update("POI", values, "MapPinId=" + mapPinId);
    }

    /** The places: POIs in a pin category (the name-only event records have none). */
    public static List<Long> getAllIds(final Database db) {
        // Rows with a null MapPinTypeId are left out, and the ids come back in ascending MapPinId
        // order.
        return EventDao.readIds(db.rawQuery("SELECT MapPinId FROM POI WHERE MapPinTypeId IS NOT NULL ORDER BY MapPinId"));
    }

    /**
     * The POI table; feed keys are its column names.
     */
    public static final class POITable extends PlainTable {

        /**
         * Fixes the POI column set. createModel reads these columns by name, so renaming a column
         * here means renaming it there too.
         */
        POITable() {
            super("POI", ModelType.POI, "MapPinId INTEGER PRIMARY KEY,MapPinTypeId INTEGER,MapPinName TEXT,"
                    + "MapPinDescription TEXT,Lat REAL,Long REAL,MapPinCommonLocation TEXT,IsRemoved INTEGER,"
                    + "ListViewImageUrl TEXT,TwitterHandle TEXT,MapPinTypeDisplayName TEXT,ReviewCount INTEGER,"
                    + "AverageRating DOUBLE,MapPinWebsite TEXT,Facebook TEXT,Instagram TEXT");
        }

        @Override
        public POI createModel(final Cursor cursor) {
            final POI poi = new POI();
            poi.mapPinId = getLong(cursor, "MapPinId");
            poi.name = getString(cursor, "MapPinName");
            poi.description = getString(cursor, "MapPinDescription");
            poi.latitude = getDouble(cursor, "Lat");
            poi.longitude = getDouble(cursor, "Long");
            poi.location = getString(cursor, "MapPinCommonLocation");
            poi.imageUrl = getString(cursor, "ListViewImageUrl");
            poi.twitter = getString(cursor, "TwitterHandle");
            poi.subtitle = getString(cursor, "MapPinTypeDisplayName");
            poi.reviewCount = getLong(cursor, "ReviewCount");
            poi.rating = getDouble(cursor, "AverageRating");
            poi.website = getString(cursor, "MapPinWebsite");
            poi.facebook = getString(cursor, "Facebook");
            poi.instagram = getString(cursor, "Instagram");
            poi.favorite = getBoolean(cursor, "IsFavorited");
            // Sub types and price always come from the app database, even when the cursor came
            // from a different Database given to getBySubtype.
            final Database db = DatabaseManager.getAppDatabase();
            poi.subTypes = SubType.TABLE.loadSubTypesByIds(db, poi.mapPinId);
            final Cursor price = db.rawQuery("SELECT MIN(MapPinItemPrice) FROM MapPinItem WHERE MapPinId=?",
                    new String[] { String.valueOf(poi.mapPinId) });
            try {
                // MIN over no matching items still returns one row holding NULL, so the null check
                // leaves price null. Prices 3.5 and 2 give "2.00", and Locale.US keeps the dot as
                // the decimal separator.
                if (price.moveToFirst() && !price.isNull(0)) {
                    poi.price = String.format(java.util.Locale.US, "%.2f", price.getDouble(0));
                }
            } finally {
                // Closed in finally so a failed read does not leave this per-row cursor open.
                price.close();
            }
            return poi;
        }

        /** The POIs that have an item of the given sub type, by id. */
        public static List<POI> getBySubtype(final Database db, final int subTypeId) {
            final List<POI> pois = new ArrayList<>();
            // The IN subquery collapses duplicate matches, so a POI with several items of the sub
            // type appears once. Each row then pays for createModel's extra queries.
            final Cursor c = db.rawQuery("SELECT * FROM POI WHERE MapPinId IN (SELECT i.MapPinId FROM MapPinItem i"
                    + " JOIN MapPinItemType t ON t.MapPinItemId=i.MapPinItemId WHERE t.SubTypeId=?) ORDER BY MapPinId",
                    new String[] { String.valueOf(subTypeId) });
            try {
                while (c.moveToNext()) {
                    pois.add(TABLE.createModel(c));
                }
            } finally {
                c.close();
            }
            return pois;
        }
    }
}
