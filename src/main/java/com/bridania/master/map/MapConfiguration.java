/*
 * Models one map row of the app database, read through the nested Store and written back by save,
 * and parcels it between components. Each map has two sets of bounds and KML URLs: the bundled
 * values, which this class never writes, and the update values that save persists. usesFileSystem
 * picks the set by checking whether mapPath names an existing directory. initialize must run
 * before getTileDirectory or getGroundOverlayPath, which otherwise give null-based results.
 * resetMapData deletes downloaded files and returns each changed row to its bundled version.
 */
package com.bridania.master.map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One map of the festival: a row of the MapConfiguration table, read through {@link #store}.
 * Bundled pro maps keep their tiles and ground overlay under the asset folder maps/&lt;festival
 * id&gt;/&lt;name&gt;; a downloaded update (MapDownloader) lives in the folder mapPath names, with
 * its own (file) bounds.
 */
public class MapConfiguration implements Parcelable {

    /**
     * Plain columns hold the bundled values and Update_ columns hold those of a downloaded map;
     * every Store read orders by SortOrder, then MapConfigurationId.
     */
    public static final ModelTable TABLE = new PlainTable("MapConfiguration", null,
            "MapConfigurationId INTEGER PRIMARY KEY,AppId INTEGER,FestivalId INTEGER,MapTypeId INTEGER,"
            + "Name TEXT,Title TEXT,JsonKey TEXT,MapPath TEXT,MapFileName TEXT,Version INTEGER,InitialZoom INTEGER,"
            + "SWLat REAL,SWLon REAL,NELat REAL,NELon REAL,"
            + "Update_SWLat REAL,Update_SWLon REAL,Update_NELat REAL,Update_NELon REAL,"
            + "kmlURLs TEXT,Update_kmlURLs TEXT,SortOrder INTEGER");

    /**
     * One shared Store; every instance reads and saves through the database it resolves.
     */
    public static final Store store = new Store();

    /** The map kinds; value is the MapTypeId column. */
    public enum MapType {
        /**
         * Each value is the stored MapTypeId number; fromValue matches on value, not ordinal, so
         * renumbering must follow the data.
         */
        ProPark(1), ProPath(2), ProEmployee(3), ProFest(4), SimpleFest(5), ProLocation(6), ProRoadtrip(7), ProCategory(8);

        public final int value;

        MapType(int value) {
            this.value = value;
        }

        /** Null for an unknown id. */
        public static MapType fromValue(int value) {
            for (MapType t : values()) {
                if (t.value == value) {
                    return t;
                }
            }
            return null;
        }
    }

    public long id;
    public long appId;
    public long festivalId;
    /**
     * The raw MapTypeId; MapType.fromValue turns it into the enum, or null for an unknown id.
     */
    public int type;
    public String name;
    public String title;
    public String jsonKey;
    /**
     * Null, empty or a path that is not a directory means the bundled assets are used.
     */
    public String mapPath;
    public String mapFileName;
    public int version;
    /**
     * Read from InitialZoom and written back by save.
     */
    public long initialZoom;
    public double assetSouthwestLatitude, assetSouthwestLongitude, assetNortheastLatitude, assetNortheastLongitude;
    /**
     * Bounds of a downloaded map, set by setBounds and saved into the Update_ columns.
     */
    public double fileSouthwestLatitude, fileSouthwestLongitude, fileNortheastLatitude, fileNortheastLongitude;
    /** JSON array of KML URLs from a downloaded update; the bundled ones are used while it is null. */
    public String kmlUrls;
    /**
     * Holds the kmlURLs column; it is read from the row and parcel but never saved.
     */
    private String bundledKmlUrls;
    /**
     * Not read from the cursor or the parcel; only initialize sets it.
     */
    private String tileDirectory;

    public MapConfiguration() {
    }

    /**
     * Reads every column by name except SortOrder, which only orders the query.
     */
    private MapConfiguration(Cursor c) {
        id = ModelTable.getLong(c, "MapConfigurationId");
        appId = ModelTable.getLong(c, "AppId");
        festivalId = ModelTable.getLong(c, "FestivalId");
        type = ModelTable.getInt(c, "MapTypeId");
        name = ModelTable.getString(c, "Name");
        title = ModelTable.getString(c, "Title");
        jsonKey = ModelTable.getString(c, "JsonKey");
        mapPath = ModelTable.getString(c, "MapPath");
        mapFileName = ModelTable.getString(c, "MapFileName");
        version = ModelTable.getInt(c, "Version");
        initialZoom = ModelTable.getLong(c, "InitialZoom");
        assetSouthwestLatitude = ModelTable.getDouble(c, "SWLat");
        assetSouthwestLongitude = ModelTable.getDouble(c, "SWLon");
        assetNortheastLatitude = ModelTable.getDouble(c, "NELat");
        assetNortheastLongitude = ModelTable.getDouble(c, "NELon");
        fileSouthwestLatitude = ModelTable.getDouble(c, "Update_SWLat");
        fileSouthwestLongitude = ModelTable.getDouble(c, "Update_SWLon");
        fileNortheastLatitude = ModelTable.getDouble(c, "Update_NELat");
        fileNortheastLongitude = ModelTable.getDouble(c, "Update_NELon");
        bundledKmlUrls = ModelTable.getString(c, "kmlURLs");
        kmlUrls = ModelTable.getString(c, "Update_kmlURLs");
    }

    public final long id() {
        return id;
    }

    public final String title() {
        // Falls back to the name when there is no title; both may be null.
        return title != null ? title : name;
    }

    public final int currentVersion() {
        return version;
    }

    /** A path map with no KML URLs in its package or update has none: an empty JSON array. */
    public final String getKmlUrls() {
        // The update URLs win, then the bundled ones; only when both are null is the fixed empty
        // array returned.
        return kmlUrls != null ? kmlUrls : bundledKmlUrls != null ? bundledKmlUrls : "[]";
    }

    /** Sets the bounds of the downloaded map. */
    public final void setBounds(double swLat, double swLon, double neLat, double neLon) {
        fileSouthwestLatitude = swLat;
        fileSouthwestLongitude = swLon;
        fileNortheastLatitude = neLat;
        fileNortheastLongitude = neLon;
    }

    /** True when a downloaded map folder is in use instead of the bundled assets. */
    public final boolean usesFileSystem() {
        // Checks the disk on every call, so deleting the folder sends tiles, bounds and centre
        // back to the bundled assets.
        return !TextUtils.isEmpty(mapPath) && new File(mapPath).isDirectory();
    }

    /** Picks the tile folder: the downloaded one, or the bundled asset folder. */
    public final void initialize() {
        // For example, festivalId 12 and name "park" give "maps/12/park" when no downloaded folder
        // exists.
        tileDirectory = usesFileSystem() ? mapPath : "maps/" + festivalId + "/" + name;
    }

    public final String getTileDirectory() {
        return tileDirectory;
    }

    public final String getGroundOverlayPath() {
        // The result starts with "null" if initialize has not run.
        return tileDirectory + "/overlay.png";
    }

    /** The centre of the map's bounds. */
    public final LatLng getDefaultCenter() {
        // Uses the same test as the tiles, so the centre follows the bounds of the folder in use;
        // file bounds from (10, 20) to (12, 24) give (11, 22).
        if (usesFileSystem()) {
            return new LatLng((fileSouthwestLatitude + fileNortheastLatitude) / 2, (fileSouthwestLongitude + fileNortheastLongitude) / 2);
        }
        return new LatLng((assetSouthwestLatitude + assetNortheastLatitude) / 2, (assetSouthwestLongitude + assetNortheastLongitude) / 2);
    }

    /** Writes the update fields (version, path, bounds, zoom, KML) back to the row. */
    public final void save() {
        // Only version, path, zoom and the Update_ columns are written; bundled bounds, names and
        // type stay as stored.
        ContentValues v = new ContentValues();
        v.put("Version", version);
        v.put("MapPath", mapPath);
        v.put("InitialZoom", initialZoom);
        v.put("Update_SWLat", fileSouthwestLatitude);
        v.put("Update_SWLon", fileSouthwestLongitude);
        v.put("Update_NELat", fileNortheastLatitude);
        v.put("Update_NELon", fileNortheastLongitude);
        v.put("Update_kmlURLs", kmlUrls);
        // The long id is concatenated into the where clause; if no row has that id, nothing
        // changes.
        store.db().update(TABLE.getTableName(), v, "MapConfigurationId=" + id);
    }

    /**
     * Drops downloaded map updates: deletes their files and sets every map back to its bundled
     * version.
     */
    public static void resetMapData(Context context) {
        // The data folder under filesDir is removed first, whether or not any row refers to it.
        deleteTree(new File(context.getFilesDir(), "data"));
        for (MapConfiguration c : store.getAll()) {
            // Removes the cache file, or empty folder, named after the map; a null name becomes
            // "null".
            new File(context.getCacheDir(), String.valueOf(c.name)).delete();
            // Rows at version 0 with no update KML are already in their bundled state and are not
            // rewritten.
            if (c.version != 0 || c.kmlUrls != null) {
                // Only paths inside the app's own files or cache folders are cleared; any other
                // mapPath is kept and still counts in usesFileSystem if that folder exists.
                if (c.mapPath != null && (c.mapPath.contains(context.getFilesDir().getPath()) || c.mapPath.contains(context.getCacheDir().getPath()))) {
                    c.mapPath = null;
                }
                c.version = 0;
                c.kmlUrls = null;
                c.save();
            }
        }
    }

    /**
     * Deletes depth-first so each folder is empty before its own delete; failures are ignored, and
     * a missing path does nothing.
     */
    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        f.delete();
    }

    /** Reads the maps of the active app's database. */
    public static final class Store {
        /**
         * Resolved on every call rather than cached, so each query and save uses whatever database
         * DatabaseManager returns then.
         */
        Database db() {
            return DatabaseManager.getAppDatabase();
        }

        public List<MapConfiguration> getAll() {
            return read(null, null);
        }

        /** Null when the app has no map with this id. */
        public MapConfiguration find(long appId, int id) {
            // appId and id are bound as arguments; if several rows match, the first in SortOrder
            // wins.
            List<MapConfiguration> found = read("AppId=? AND MapConfigurationId=?", new String[]{String.valueOf(appId), String.valueOf(id)});
            return found.isEmpty() ? null : found.get(0);
        }

        private List<MapConfiguration> read(String selection, String[] args) {
            List<MapConfiguration> list = new ArrayList<>();
            // A null projection selects all columns; SortOrder comes first, and the id breaks
            // ties.
            Cursor c = db().query(TABLE.getTableName(), null, selection, args, "SortOrder, MapConfigurationId");
            // The finally block closes the cursor even if building a row throws.
            try {
                while (c.moveToNext()) {
                    list.add(new MapConfiguration(c));
                }
            } finally {
                c.close();
            }
            return list;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The field order here must match createFromParcel exactly; tileDirectory is not written,
        // so a received copy needs initialize again.
        out.writeLong(id);
        out.writeLong(appId);
        out.writeLong(festivalId);
        out.writeInt(type);
        out.writeString(name);
        out.writeString(title);
        out.writeString(jsonKey);
        out.writeString(mapPath);
        out.writeString(mapFileName);
        out.writeInt(version);
        out.writeLong(initialZoom);
        // All eight bounds travel as one array, asset bounds first and then file bounds, and are
        // read back by index 0 to 7.
        out.writeDoubleArray(new double[]{assetSouthwestLatitude, assetSouthwestLongitude, assetNortheastLatitude, assetNortheastLongitude,
                fileSouthwestLatitude, fileSouthwestLongitude, fileNortheastLatitude, fileNortheastLongitude});
        out.writeString(kmlUrls);
        out.writeString(bundledKmlUrls);
    }

    public static final Creator<MapConfiguration> CREATOR = new Creator<MapConfiguration>() {
        @Override
        public MapConfiguration createFromParcel(Parcel in) {
            MapConfiguration c = new MapConfiguration();
            c.id = in.readLong();
            c.appId = in.readLong();
            c.festivalId = in.readLong();
            c.type = in.readInt();
            c.name = in.readString();
            c.title = in.readString();
            c.jsonKey = in.readString();
            c.mapPath = in.readString();
            c.mapFileName = in.readString();
            c.version = in.readInt();
            c.initialZoom = in.readLong();
            // The indices follow the write order above: 0 to 3 are asset bounds and 4 to 7 are
            // file bounds.
            double[] b = in.createDoubleArray();
            c.assetSouthwestLatitude = b[0];
            c.assetSouthwestLongitude = b[1];
            c.assetNortheastLatitude = b[2];
            c.assetNortheastLongitude = b[3];
            c.fileSouthwestLatitude = b[4];
            c.fileSouthwestLongitude = b[5];
            c.fileNortheastLatitude = b[6];
            c.fileNortheastLongitude = b[7];
            // Update KML first, then bundled, matching the write order.
            c.kmlUrls = in.readString();
            c.bundledKmlUrls = in.readString();
            return c;
        }

        @Override
        public MapConfiguration[] newArray(int size) {
            return new MapConfiguration[size];
        }
    };
}
