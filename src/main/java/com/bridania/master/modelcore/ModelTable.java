/*
 * Base for table descriptions: subclasses give the schema, names and model type, and may override
 * createModel to build a model from a cursor row, which fromCursor passes on to. The static
 * getters read a named column of the cursor's current row and fall back to 0, false or null when
 * the cursor has no such column, so a model built from a narrower query still gets default values.
 */
package com.bridania.master.modelcore;

import android.database.Cursor;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Describes one table of the festival database: its CREATE statement, its name, the feed sections
 * it is downloaded from (getTableNames) and the feed key of each column (addColumn).
 */
public abstract class ModelTable {

    /** Feed key to column, in the order added. */
    public final Map<String, Column> columns = new LinkedHashMap<>();

    /**
     * Adding a feed key again replaces its column but keeps its first position in the order.
     */
    protected void addColumn(final String feedKey, final Column column) {
        columns.put(feedKey, column);
    }

    public abstract String getCreateTableSql();

    public abstract String getTableName();

    public abstract Collection<String> getTableNames();

    public abstract Model.ModelType getModelType();

    /**
     * Lookups by id use this column; by default it is the primary key, "_id", unless a subclass
     * changes either method.
     */
    public String getIdColumn() {
        return getPrimaryKey();
    }

    public String getPrimaryKey() {
        return "_id";
    }

    /**
     * Tables that do not override this cannot turn rows into models; calling it throws.
     */
    public Model createModel(final Cursor cursor) {
        throw new UnsupportedOperationException(getTableName() + " has no model");
    }

    /**
     * ModelManager calls this rather than createModel, so a subclass can hook in here.
     */
    public Model fromCursor(final Cursor cursor) {
        return createModel(cursor);
    }

    public static long getLong(final Cursor cursor, final String column) {
        // getColumnIndex gives -1 for a missing column, which the check turns into 0.
        final int i = cursor.getColumnIndex(column);
        return i < 0 ? 0 : cursor.getLong(i);
    }

    public static int getInt(final Cursor cursor, final String column) {
        // Narrows to int by dropping the high bits, e.g. 4294967297 becomes 1.
        return (int) getLong(cursor, column);
    }

    public static String getString(final Cursor cursor, final String column) {
        final int i = cursor.getColumnIndex(column);
        return i < 0 ? null : cursor.getString(i);
    }

    public static double getDouble(final Cursor cursor, final String column) {
        final int i = cursor.getColumnIndex(column);
        return i < 0 ? 0 : cursor.getDouble(i);
    }

    public static boolean getBoolean(final Cursor cursor, final String column) {
        // Any non-zero value is true, e.g. 1 or -1; a missing column reads as false.
        return getLong(cursor, column) != 0;
    }

    /**
     * The read methods are plain aliases of the get methods and give the same results.
     */
    public static int readInt(final Cursor cursor, final String column) {
        return getInt(cursor, column);
    }

    public static long readLong(final Cursor cursor, final String column) {
        return getLong(cursor, column);
    }

    public static String readString(final Cursor cursor, final String column) {
        return getString(cursor, column);
    }

    public static boolean readBoolean(final Cursor cursor, final String column) {
        return getBoolean(cursor, column);
    }

    /**
     * A column of the table; the subclass names the type its feed values are stored as.
     */
    public static class Column {
        public final String name;

        public Column(final String name) {
            this.name = name;
        }
    }

    public static class StringColumn extends Column {
        public StringColumn(final String name) {
            super(name);
        }
    }

    public static class LongColumn extends Column {
        public LongColumn(final String name) {
            super(name);
        }
    }

    public static class IntegerColumn extends Column {
        public IntegerColumn(final String name) {
            super(name);
        }
    }

    public static class DoubleColumn extends Column {
        public DoubleColumn(final String name) {
            super(name);
        }
    }

    public static class BooleanColumn extends Column {
        public BooleanColumn(final String name) {
            super(name);
        }
    }
}
