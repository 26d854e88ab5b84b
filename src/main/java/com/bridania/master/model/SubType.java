/*
 * Models a named subtype row from the "SubType" table and loads lists of subtypes for other
 * entities. Both static loaders first collect subtype ids, through EventDao or through raw queries
 * on MapPinItemType. They then fetch each SubType from ModelManager and skip any id whose load
 * throws. The public constructor builds an instance directly with removed set to false, while
 * createModel fills all three fields from a cursor.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.ModelTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class SubType extends Model {
    public static final SubTypeTable TABLE = new SubTypeTable();

    private long rowId;
    public String name;
    private boolean removed;

    SubType(final byte b) {
        this();
    }

    private SubType() {
    }

    /**
     * Builds a subtype without reading the database. removed is fixed to false here, whereas
     * createModel takes it from IsRemoved.
     */
    public SubType(final long rowId, final String name) {
        this.rowId = rowId;
        this.name = name;
        this.removed = false;
    }

    @Override
    public final ModelType getModelType() {
        return ModelType.SUB_TYPE;
    }

    @Override
    public final long getId() {
        return rowId;
    }

    public static final class SubTypeTable extends ModelTable {
        SubTypeTable(final byte b) {
            this();
        }

        @Override
        public final String getCreateTableSql() {
            // IsRemoved is declared BOOLEAN, which SQLite stores as a number, and createModel
            // reads it back with getBoolean.
            return "CREATE TABLE IF NOT EXISTS " + "SubType" + "(" + "SubTypeId INTEGER PRIMARY KEY," + "SubTypeName TEXT," + "IsRemoved BOOLEAN" + ")";
        }

        private SubTypeTable() {
            addColumn("SubTypeId", new com.bridania.master.modelcore.ModelTable.LongColumn("SubTypeId"));
            addColumn("SubTypeName", new StringColumn("SubTypeName"));
            addColumn("IsRemoved", new BooleanColumn("IsRemoved"));
        }

        @Override
        public final String getIdColumn() {
            return "SubTypeId";
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.SUB_TYPE;
        }

        @Override
        public final Collection<String> getTableNames() {
            return Arrays.asList("SubTypes");
        }

        @Override
        public final String getTableName() {
            return "SubType";
        }

        @Override
        public final SubType createModel(final Cursor cursor) {
            final SubType subType = new SubType((byte)(0));
            subType.rowId = getLong(cursor, "SubTypeId");
            subType.name = getString(cursor, "SubTypeName");
            subType.removed = getBoolean(cursor, "IsRemoved");
            return subType;
        }

        /**
         * Ids come from EventDao.getSubTypeIds for the given id. A load that throws is dropped
         * without logging, so the list can be shorter than the id list but keeps its order.
         */
        public final static List<SubType> loadSubTypesByIds(final Database database, final long id) {
            final List<Long> subTypesIds = EventDao.getSubTypeIds(database, id);
            final List<SubType> subTypes = new ArrayList<SubType>();
            final ModelManager modelManager = ModelManager.getInstance();
            for (int i = 0; i < subTypesIds.size(); i++) {
                try {
                    final SubType subType = (SubType)(modelManager.getModel(ModelType.SUB_TYPE, subTypesIds.get(i), true));
                    subTypes.add(subType);
                } catch (Exception exception) {
                }
            }
            return subTypes;
        }

        /**
         * Runs two query steps. The first finds the MapPinItemType rows whose MapPinItemId equals
         * id. The second reads the SubTypeId of each of those rows by its MapPinItemTypeId. Ids
         * are concatenated without de-duplication, so two type rows sharing a subtype yield that
         * subtype twice.
         */
        public static List<SubType> loadSubTypesForMapPinItem(final Database database, final long id) {
            final List<SubType> subTypes = new ArrayList<SubType>();
            final String typeIdsSql = "SELECT MapPinItemTypeId FROM MapPinItemType WHERE MapPinItemId=?";
            // The id is passed as a bound ? argument rather than spliced into the SQL text.
            final String[] selectionArgs = { String.valueOf(id) };
            final List<Long> mapPinItemTypeIds = EventDao.readIds(database.rawQuery(typeIdsSql, selectionArgs));
            final List<Long> subTypesIds = new ArrayList<Long>();
            for (final long mapPinItemTypeId : mapPinItemTypeIds) {
                final StringBuilder sb = new StringBuilder().append("SELECT SubTypeId FROM ");
                final String subTypeIdsSql = sb.append("MapPinItemType WHERE MapPinItemTypeId=?").toString();
                final String[] typeIdArgs = { String.valueOf(mapPinItemTypeId) };
                final List<Long> subTypesByPinId = EventDao.readIds(database.rawQuery(subTypeIdsSql, typeIdArgs));
                subTypesIds.addAll(subTypesByPinId);
            }
            // A failed load prints a stack trace and moves on to the next id.
            for (int i = 0; i < subTypesIds.size(); i++) {
                try {
                    final SubType subType = (SubType)(ModelManager.getInstance().getModel(ModelType.SUB_TYPE, subTypesIds.get(i), true));
                    subTypes.add(subType);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
            return subTypes;
        }
    }
}
