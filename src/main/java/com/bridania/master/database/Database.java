/*
 * Keeps one SQLite file behind a lazily opened handle: every query, insert, update and transaction
 * method goes through db(), so whichever of them runs first opens the file and settles its
 * version. Subclasses supply the schema (onCreate), the migration (onUpgrade) and the target
 * version (getVersion). tableNames reads the table list from sqlite_master, and clear and
 * dropAllTables act on that list. Transactions are left to the caller: beginTransaction must be
 * paired with endTransaction, with setTransactionSuccessful in between for the changes to commit.
 */
package com.bridania.master.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * One SQLite file of the app, opened on first use. A new file runs onCreate; an older version
 * runs onUpgrade and then onCreate again (its CREATEs use IF NOT EXISTS), so tables dropped by an
 * upgrade come back.
 */
public abstract class Database {

    private final Context context;
    private final String fileName;
    private SQLiteDatabase db;

    public Database(final Context context, final String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    protected abstract void onCreate();

    /**
     * @return the version to store
     */
    protected abstract int onUpgrade(int oldVersion, int newVersion);

    public abstract int getVersion();

    /**
     * Synchronized so two threads making the first call cannot both open the file; the handle is
     * then cached for the life of this object and is not closed here.
     */
    private synchronized SQLiteDatabase db() {
        if (db == null) {
            db = context.openOrCreateDatabase(fileName, Context.MODE_PRIVATE, null);
            final int old = db.getVersion();
            if (old != getVersion()) {
                // A stored version of 0 marks a new file, so there is nothing to upgrade.
                // Otherwise onUpgrade's return value is what gets stored: old 3, target 5,
                // returning 5 stores 5; returning 4 stores 4, so the next first open sees 4 != 5
                // and upgrades again.
                final int version = old == 0 ? getVersion() : onUpgrade(old, getVersion());
                onCreate();
                // Written after onCreate, so if onCreate throws, the file keeps its old version
                // number.
                db.setVersion(version);
            }
        }
        return db;
    }

    protected void execSql(final String sql) {
        db().execSQL(sql);
    }

    protected void dropAllTables() {
        for (final String table : tableNames()) {
            // The name is double-quoted so names with spaces or SQL keywords still parse as
            // identifiers.
            execSql("DROP TABLE IF EXISTS \"" + table + "\"");
        }
    }

    /**
     * Deletes every row of every table.
     */
    public void clear() {
        // Only rows go; the schema stays. No transaction is opened here, so inside a caller's
        // transaction these deletes commit or roll back with it.
        for (final String table : tableNames()) {
            execSql("DELETE FROM \"" + table + "\"");
        }
    }

    private List<String> tableNames() {
        final List<String> names = new ArrayList<>();
        // Skips SQLite's own tables (names starting sqlite_) and Android's android_metadata.
        final Cursor c = rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
                + " AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'");
        try {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        } finally {
            // Closed in finally so the cursor is released even when reading a row throws.
            c.close();
        }
        return names;
    }

    public Cursor query(final String table, final String[] columns, final String selection,
            final String[] selectionArgs, final String orderBy) {
        // groupBy and having are passed as null.
        return db().query(table, columns, selection, selectionArgs, null, null, orderBy);
    }

    public Cursor rawQuery(final String sql) {
        return rawQuery(sql, null);
    }

    public Cursor rawQuery(final String sql, final String[] selectionArgs) {
        return db().rawQuery(sql, selectionArgs);
    }

    public void beginTransaction() {
        db().beginTransaction();
    }

    public void setTransactionSuccessful() {
        db().setTransactionSuccessful();
    }

    public void endTransaction() {
        db().endTransaction();
    }

    public long insert(final String table, final ContentValues values) {
        // Returns the new row id, or -1 when SQLiteDatabase.insert reports an error;
        // nullColumnHack is null.
        return db().insert(table, null, values);
    }

    public int update(final String table, final ContentValues values, final String where, final String... whereArgs) {
        // Returns the number of rows changed; whereArgs are bound, in order, to the ? placeholders
        // in where.
        return db().update(table, values, where, whereArgs);
    }
}
