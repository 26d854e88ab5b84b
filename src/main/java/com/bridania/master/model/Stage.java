/*
 * Models a stage with its position, images and description, stored in the "Stages" table, and
 * offers static helpers that list stages. Each helper reads stage ids from the app database
 * through EventDao and fetches each Stage from ModelManager. It logs and skips any id whose load
 * throws, then sorts by order or by name, or keys the results by id. resolveCoordinates merges a
 * stage's own latitude and longitude with a StageAddress, and Coordinates treats 0.0 as a missing
 * value.
 */
package com.bridania.master.model;

import android.database.Cursor;
import android.util.Log;

import com.bridania.master.database.DatabaseManager;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.profile.ArtistInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Stage extends Model implements ArtistInfo {

    private static final String TAG = Stage.class.getSimpleName();
    public static final ModelTable TABLE = new StageTable();
    private long stageId;

    public long order;
    public double latitude;
    public double longitude;
    public String name;
    public String listViewImageUrl;
    public String bigImageUrl;
    public String description;

    public Stage() {

    }

    public Stage(final long stageId) {
        this.stageId = stageId;
    }

    @Override
    public final long getId() {
        return stageId;
    }

    @Override
    public final ModelType getModelType() {
        return ModelType.STAGE;
    }

    @Override
    public final String getName() {
        return name;
    }

    // Prefers the address coordinates and falls back to the stage's own ones.
    public final Coordinates resolveCoordinates(final StageAddress address) {
        // A 0.0 on either axis counts as missing, so a partial address does not win. For example,
        // address (40.0, 0.0) fails hasCoordinates, and a stage at (41.5, -81.7) then replaces it.
        // If the stage also has a 0.0, the returned object still holds the address's 40.0 and 0.0,
        // so callers must check hasCoordinates.
        final Coordinates coordinates = new Coordinates();
        if (address != null) {
            coordinates.latitude = address.latitude;
            coordinates.longitude = address.longitude;
            if (coordinates.hasCoordinates()) {
                return coordinates;
            }
        }
        if(0.0 != latitude && 0.0 != longitude) {
            coordinates.latitude = latitude;
            coordinates.longitude = longitude;
        }
        return coordinates;
    }

    public static final class Coordinates {
        public double latitude = 0.0;
        public double longitude = 0.0;

        /**
         * Both values must be nonzero, so a point exactly on the equator or the prime meridian
         * reads as having no coordinates.
         */
        public final boolean hasCoordinates() {
            return 0.0 != latitude && 0.0 != longitude;
        }
    }

    public final static class StageTable extends ModelTable {
        StageTable(final byte b) {
            this();
        }

        @Override
        public final String getCreateTableSql() {
            return "CREATE TABLE IF NOT EXISTS " + "Stages" + "(" + "StageId INTEGER PRIMARY KEY," + "StageName TEXT,"
                    + "StageOrder INTEGER," + "Latitude REAL," + "Longitude REAL," + "StageDescription TEXT,"
                    + "BigImageUrl TEXT," + "ListViewImageUrl TEXT" + ")";
        }

        /**
         * Keys "Lat" and "Long" map to the SQL columns "Latitude" and "Longitude"; every other key
         * matches its column name.
         */
        private StageTable() {
            addColumn("StageId", new com.bridania.master.modelcore.ModelTable.LongColumn("StageId"));
            addColumn("StageName", new StringColumn("StageName"));
            addColumn("StageOrder", new com.bridania.master.modelcore.ModelTable.LongColumn("StageOrder"));
            addColumn("Lat", new com.bridania.master.modelcore.ModelTable.DoubleColumn("Latitude"));
            addColumn("Long", new com.bridania.master.modelcore.ModelTable.DoubleColumn("Longitude"));
            addColumn("StageDescription", new StringColumn("StageDescription"));
            addColumn("BigImageUrl", new StringColumn("BigImageUrl"));
            addColumn("ListViewImageUrl", new StringColumn("ListViewImageUrl"));
        }

        @Override
        public final String getIdColumn() {
            return "StageId";
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.STAGE;
        }

        @Override
        public final Collection<String> getTableNames() {
            return Arrays.asList(new String[]{getTableName()});
        }

        @Override
        public final String getTableName() {
            return "Stages";
        }

        @Override
        public final Stage createModel(final Cursor cursor) {
            final Stage stage = new Stage();
            stage.stageId = getLong(cursor, "StageId");
            stage.name = getString(cursor, "StageName");
            stage.order = getLong(cursor, "StageOrder");
            stage.latitude = getDouble(cursor, "Latitude");
            stage.longitude = getDouble(cursor, "Longitude");
            // If reading one of these three fails, the fields read before it keep their values and
            // the rest stay null. The trace is printed and the stage is still returned with its
            // id, name, order and position set.
            try {
                stage.description = getString(cursor, "StageDescription");
                stage.listViewImageUrl = getString(cursor, "ListViewImageUrl");
                stage.bigImageUrl = getString(cursor, "BigImageUrl");
            } catch (final Exception exception) {
                exception.printStackTrace();
            }
            return stage;
        }
    }

    //HELPER METHODS
    public static List<Stage> getStagesSortedByOrder() {
        // Unlike the filter and name variants, this method adds every loaded stage without a
        // contains check.
        final List<Stage> stages = new ArrayList<>();
        final List<Long> stageIds = EventDao.getStageIds(DatabaseManager.getAppDatabase());
        for (final long id : stageIds) {
            try {
                // A load that throws, including a failed cast to Stage, is logged and that id is
                // skipped, so the list can be shorter than stageIds.
                final Stage stage = (Stage)(ModelManager.getInstance().getModel(ModelType.STAGE, id, true));
                stages.add(stage);
            } catch (Exception e) {
                Log.e(TAG, "Null Stage model returned from id " + id, e);
            }
        }

        Collections.sort(stages, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs)
            {
                // Sorts ascending by order: comparing orders 3 and 1 gives 2, so the stage with
                // order 1 comes first.
                return (int) (((Stage)lhs).order - ((Stage)rhs).order);
            }
        });

        return stages;
    }

    /**
     * Returns only the stages that EventDao links to filterId, sorted by order.
     */
    public static List<Stage> getStagesByFilterId(final Long filterId) {
        final List<Stage> stages = new ArrayList<Stage>();
        final List<Long> stageIds = EventDao.getStageIdsForFilter(DatabaseManager.getAppDatabase(), filterId);
        for (final long id : stageIds) {
            try {
                final Stage stage = (Stage)(ModelManager.getInstance().getModel(ModelType.STAGE, id, true));
                // The contains check keeps the first stage that is equal to this one and drops any
                // later equal stages.
                if(!stages.contains(stage)) {
                    stages.add(stage);
                }
            } catch (Exception e) {
                Log.e(TAG, "Null Stage model returned from id " + id, e);
            }
        }

        Collections.sort(stages, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs)
            {
                return (int) (((Stage)lhs).order - ((Stage)rhs).order);
            }
        });

        return stages;
    }

    /**
     * Loads and de-duplicates the same way as getStagesByFilterId, but orders by name instead of
     * by order.
     */
    public static List<Stage> getStagesByFilterIdSortedByName(final Long filterId) {
        final List<Stage> stages = new ArrayList<Stage>();
        final List<Long> stageIds = EventDao.getStageIdsForFilter(DatabaseManager.getAppDatabase(), filterId);
        for (final long id : stageIds) {
            try {
                final Stage stage = (Stage)(ModelManager.getInstance().getModel(ModelType.STAGE, id, true));
                if(!stages.contains(stage)) {
                    stages.add(stage);
                }
            } catch (Exception e) {
                Log.e(TAG, "Null Stage model returned from id " + id, e);
            }
        }

        Collections.sort(stages, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs)
            {
                // String.compareTo is case-sensitive: "Zebra" sorts before "apple" because
                // uppercase letters have lower char codes.
                return ((Stage)lhs).name.compareTo(((Stage)rhs).name);
            }
        });

        return stages;
    }

    /**
     * Loads every stage id rather than a filtered set, then de-duplicates and sorts by name.
     */
    public static List<Stage> getAllStagesSortedByName() {
        final List<Stage> stages = new ArrayList<Stage>();
        List<Long> stageIds = EventDao.getStageIds(DatabaseManager.getAppDatabase());
        for (final long id : stageIds) {
            try {
                final Stage stage = (Stage)(ModelManager.getInstance().getModel(ModelType.STAGE, id, true));
                if(!stages.contains(stage)) {
                    stages.add(stage);
                }
            } catch (Exception e) {
                Log.e(TAG, "Null Stage model returned from id " + id, e);
            }
        }

        Collections.sort(stages, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs)
            {
                return ((Stage)lhs).name.compareTo(((Stage)rhs).name);
            }
        });

        return stages;
    }

    public static Map<Long, Stage> getStageMapById() {
        final Map<Long, Stage> map = new HashMap<>();
        final List<Long> stageIds = EventDao.getStageIds(DatabaseManager.getAppDatabase());
        for (final long id : stageIds) {
            try {
                // Keyed by the id used for the lookup. An id whose load throws gets no entry, so
                // map.get for that id returns null.
                map.put(id, (Stage)(ModelManager.getInstance().getModel(ModelType.STAGE, id, true)));
            } catch (Exception e) {
                Log.e(TAG, "Null Stage returned from id " + id, e);
            }
        }
        return map;
    }
}
