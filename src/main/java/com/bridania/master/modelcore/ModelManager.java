/*
 * Serves festival rows and background results to screens. getModel checks the model store first;
 * on a miss it reads the row through the table registered in TABLES for the type, then stores the
 * new model. requestModel hands the resolver its soft-cached result off the main thread, then
 * caches the new result and passes it back on the main thread. clearCache empties both caches.
 */
package com.bridania.master.modelcore;

import android.database.Cursor;
import android.os.AsyncTask;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.database.appconfig.ApplicationConfiguration;
import com.bridania.master.model.AlertTable;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventType;
import com.bridania.master.model.MapPinItem;
import com.bridania.master.model.MapPinSubTypeTable;
import com.bridania.master.model.NewsItem;
import com.bridania.master.model.POI;
import com.bridania.master.model.ReviewDetailTable;
import com.bridania.master.model.RoadtripPin;
import com.bridania.master.model.Sponsor;
import com.bridania.master.model.Stage;
import com.bridania.master.model.StageAddress;
import com.bridania.master.model.SubType;
import com.bridania.master.model.Tag;
import com.bridania.master.modelcore.cache.CachedModel;
import com.bridania.master.modelcore.cache.SoftModelCache;
import com.bridania.master.modelcore.store.ModelInstances;

import java.lang.ref.SoftReference;
import java.util.EnumMap;
import java.util.Map;

/**
 * Loads festival rows by type and id (kept per app id in ModelInstances), and runs the screens'
 * CachedModel resolvers off the main thread (results kept per app id in SoftModelCache).
 */
public final class ModelManager {

    private static final ModelManager instance = new ModelManager();

    /** The table each model type is read from. */
    public static final Map<Model.ModelType, ModelTable> TABLES = new EnumMap<>(Model.ModelType.class);
    static {
        // Keys come from each table's own model type; if two tables report the same type, the
        // later one in this list wins.
        for (final ModelTable table : new ModelTable[] { ApplicationConfiguration.TABLE, Artist.TABLE, Event.TABLE,
                EventType.TABLE, MapPinItem.TABLE, NewsItem.TABLE, AlertTable.TABLE, ReviewDetailTable.TABLE, POI.TABLE,
                RoadtripPin.TABLE, Sponsor.TABLE, Stage.TABLE, StageAddress.TABLE, SubType.TABLE, Tag.TABLE,
                MapPinSubTypeTable.TABLE }) {
            TABLES.put(table.getModelType(), table);
        }
    }

    public static ModelManager getInstance() {
        return instance;
    }

    /**
     * Forgets every loaded model and resolved result of the current app, e.g. after new data.
     */
    public static void clearCache() {
        ModelInstances.current().clear();
        SoftModelCache.currentMap().clear();
    }

    /**
     * Returns the row of the given type and id.
     * @throws IllegalArgumentException when there is no such row
     */
    public Model getModel(final Model.ModelType type, final long id, final boolean useCache) {
        // With useCache false the lookup is skipped, but the freshly read model still replaces the
        // cached one below.
        Model model = useCache ? ModelInstances.current().get(type, id) : null;
        if (model != null) {
            return model;
        }
        final ModelTable table = TABLES.get(type);
        // Application configuration lives in the global database, every other type in the app
        // database.
        final Database db = type == Model.ModelType.APPLICATION_CONFIGURATION
                ? DatabaseManager.getGlobalDatabase() : DatabaseManager.getAppDatabase();
        // Selects by the table's id column, e.g. "PartnerId=?" with "5" for partner 5; the type
        // must have a table in TABLES.
        final Cursor cursor = db.query(table.getTableName(), null, table.getIdColumn() + "=?",
                new String[] { String.valueOf(id) }, null);
        try {
            if (!cursor.moveToFirst()) {
                throw new IllegalArgumentException("No " + type + " with id " + id);
            }
            // fromCursor reads the row while the cursor is open; the finally then closes it after
            // both success and the missing-row throw.
            model = table.fromCursor(cursor);
        } finally {
            cursor.close();
        }
        ModelInstances.current().put(model);
        return model;
    }

    /**
     * Hands the resolver its cached result for the key (null when none) on a worker thread, keeps
     * what resolve returns under the key and passes it to store on the main thread.
     */
    public void requestModel(final String key, final CachedModel.Resolver resolver) {
        // Read on the calling thread before the task starts; a soft reference the garbage
        // collector has cleared gives the resolver null, just as a missing entry does.
        final SoftReference<CachedModel> ref = SoftModelCache.currentMap().get(key);
        final CachedModel cached = ref == null ? null : ref.get();
        new AsyncTask<Void, Void, CachedModel>() {
            @Override
            protected CachedModel doInBackground(final Void... params) {
                return resolver.resolve(cached);
            }

            @Override
            protected void onPostExecute(final CachedModel model) {
                // Whatever resolve returned, null included, replaces the key's entry before store
                // runs.
                SoftModelCache.currentMap().put(key, new SoftReference<>(model));
                resolver.store(model);
            }
        }.execute();
    }
}
