/*
 * Fetches one JSON package over HTTP and rewrites the app database from it on a background
 * AsyncTask. The background step catches and logs any exception from load, so network, parse and
 * SQL failures all end in the log. load works in three phases: it reads the whole response into
 * one string and parses it; in a single transaction it empties every app table and inserts each
 * row of each feed section of each table in TABLES, with values() mapping a JSON row onto column
 * names; then it writes the festival name and details to the global database and records the
 * package version.
 */
package com.bridania.master.util;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;

import com.bridania.master.camera.filter.CameraFilter;
import com.bridania.master.camera.filter.ColorOverlay;
import com.bridania.master.camera.filter.ImageOverlay;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.database.appconfig.ApplicationConfiguration;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.model.AlertTable;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventDao;
import com.bridania.master.model.EventType;
import com.bridania.master.model.MapPinCategory;
import com.bridania.master.model.MapPinItem;
import com.bridania.master.model.MapPinItemLinkTable;
import com.bridania.master.model.MapPinItemType;
import com.bridania.master.model.MapPinSubTypeTable;
import com.bridania.master.model.NewsItem;
import com.bridania.master.model.POI;
import com.bridania.master.model.ReviewDetailTable;
import com.bridania.master.model.ReviewTable;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.model.ScheduleItemTable;
import com.bridania.master.model.Sponsor;
import com.bridania.master.model.Stage;
import com.bridania.master.model.StageAddress;
import com.bridania.master.model.SubType;
import com.bridania.master.model.Tag;
import com.bridania.master.model.VendorInfo;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.trivia.data.QuestionRepository;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Scanner;

/**
 * Downloads the festival data package (LocaleHelper.getPackagesUrl()) and imports it into the app
 * database, replacing its rows. The package is one JSON object: for each table below, each of its
 * feed sections (getTableNames()) holds an array of rows, and each row holds a value under the
 * feed key of each column (addColumn). Runs when constructed; onComplete follows on the main
 * thread, whether the load worked or not.
 */
public final class DataLoader {

    private static final String TAG = DataLoader.class.getSimpleName();

    /** Preference that holds the version of the imported data; absent until a load worked. */
    public static final String DATA_VERSION = "data_version";

    /**
     * Tables are filled in this order. clear() empties every table in the app database, so a table
     * that is missing from this array ends up empty after a load.
     */
    private static final ModelTable[] TABLES = { Artist.TABLE, Event.TABLE, EventType.TABLE, ScheduleDay.TABLE,
            Stage.TABLE, StageAddress.TABLE, Tag.TABLE, EventDao.EVENT_TAGS, Sponsor.TABLE, POI.TABLE,
            MapPinCategory.TABLE, MapPinItem.TABLE, MapPinItemType.TABLE, SubType.TABLE, VendorInfo.TABLE,
            MapPinItemLinkTable.TABLE, NewsItem.TABLE, EventDao.FAQ_CATEGORIES, EventDao.FAQS, AlertTable.TABLE,
            ReviewDetailTable.TABLE, MapPinSubTypeTable.TABLE, ReviewTable.TABLE, ScheduleItemTable.TABLE,
            CameraFilter.TABLE, ColorOverlay.TABLE, ImageOverlay.TABLE, QuestionRepository.TABLE, MapConfiguration.TABLE };

    public interface DataLoaderCallback {
        void onComplete();
    }

    public DataLoader(final DataLoaderCallback callback) {
        // Each loader starts exactly one task from its constructor; no reference to the task is
        // kept, so it cannot be cancelled from outside.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... params) {
                try {
                    load();
                } catch (Exception e) {
                    Log.e(TAG, "Festival data not loaded", e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                // Runs on the main thread on success and on failure alike, so cached models are
                // dropped before the callback and will be read again from the database.
                ModelManager.clearCache();
                callback.onComplete();
            }
        }.execute();
    }

    private static void load() throws Exception {
        final HttpURLConnection connection = (HttpURLConnection) new URL(LocaleHelper.getPackagesUrl()
                + LocaleHelper.getLocaleQuery()).openConnection();
        final JSONObject data;
        try (InputStream in = connection.getInputStream()) {
            // The delimiter \A matches only at the start of input, so next() returns the entire
            // stream as one token. An empty body makes next() throw, which ends up logged.
            data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } finally {
            // Runs after try-with-resources has closed the stream, including when parsing throws.
            connection.disconnect();
        }

        final Database db = DatabaseManager.getAppDatabase();
        // One transaction: a package that fails partway leaves the stored data as it was.
        db.beginTransaction();
        try {
            // Deleting inside the transaction lets a failed import restore the old rows as well.
            db.clear();
            for (final ModelTable table : TABLES) {
                for (final String section : table.getTableNames()) {
                    // optJSONArray gives null for a missing or non-array section; the loop guard
                    // then skips it, so that section adds no rows.
                    final JSONArray rows = data.optJSONArray(section);
                    for (int i = 0; rows != null && i < rows.length(); i++) {
                        final ContentValues values = values(table, rows.getJSONObject(i));
                        // For tables that declare this column, it receives the row's position in
                        // its section array, for example the third row gets 2. The count restarts
                        // at 0 for each section.
                        if (table.columns.containsKey("JsonArrayIndexColumn")) {
                            values.put("JsonArrayIndexColumn", i);
                        }
                        db.insert(table.getTableName(), values);
                    }
                }
            }
            // Reached only after every section of every table has been inserted; endTransaction
            // then commits.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Starts from the constructor's values for the current app id; each field changes only
        // when the package supplies it.
        final ApplicationConfiguration config = new ApplicationConfiguration(AppSettings.getInstance().getAppId());
        final JSONArray festival = data.optJSONArray("ApplicationConfiguration");
        if (festival != null && festival.length() > 0) {
            // Only the first element of the array is read; a missing key keeps the current value.
            config.details = festival.getJSONObject(0).optString("Details", config.details);
            config.displayName = festival.getJSONObject(0).optString("DisplayName", config.displayName);
        }
        ApplicationConfiguration.ApplicationConfigurationTable.saveIfAbsent(config);
        // saveIfAbsent only inserts: the new package's name and details replace the stored ones.
        final ContentValues stored = new ContentValues();
        stored.put("Details", config.details);
        stored.put("DisplayName", config.displayName);
        // The app id is turned into a string to bind to the AppID=? placeholder.
        DatabaseManager.getGlobalDatabase().update("ApplicationConfiguration", stored, "AppID=?", String.valueOf(config.appId));
        // A package without a Version stores "1". This is written last, so it is only written when
        // every step before it completed.
        AppSettings.getPreferences().putString(DATA_VERSION, data.optString("Version", "1"));
    }

    /** The row's values under the table's column names. */
    private static ContentValues values(final ModelTable table, final JSONObject row) throws Exception {
        // Iterates over the row's keys rather than the table's columns, so a column the row lacks
        // is left out of the insert.
        final ContentValues values = new ContentValues();
        for (final Iterator<String> keys = row.keys(); keys.hasNext(); ) {
            final String key = keys.next();
            // The lookup uses the feed key, but the value is stored under column.name; keys the
            // table does not map are dropped.
            final ModelTable.Column column = table.columns.get(key);
            if (column == null) {
                continue;
            }
            final Object value = row.get(key);
            // JSON null becomes SQL NULL. Integer and Long widen to long (7 stays 7). Other
            // numbers become double (4.5 stays 4.5). Strings, and nested arrays or objects, are
            // stored as their toString text.
            if (value == JSONObject.NULL) {
                values.putNull(column.name);
            } else if (value instanceof Boolean) {
                values.put(column.name, (Boolean) value);
            } else if (value instanceof Integer || value instanceof Long) {
                values.put(column.name, ((Number) value).longValue());
            } else if (value instanceof Number) {
                values.put(column.name, ((Number) value).doubleValue());
            } else {
                values.put(column.name, value.toString());
            }
        }
        return values;
    }
}
