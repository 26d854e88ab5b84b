/*
 * A query-only content provider for search suggestions. It matches the last URI segment against
 * POI pin names and returns rows in the columns the Android search framework reads. insert,
 * update, delete and getType do nothing.
 */
package com.bridania.master.map;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.bridania.master.AppResources;
import com.bridania.master.database.DatabaseManager;

/**
 * Search suggestions for the pro map: the map pins (POI) whose name contains the typed text.
 */
public class MapPinSearchSuggestionProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The column order must match the addRow values below: id, text, icon, intent data.
        MatrixCursor matrixCursor = new MatrixCursor(new String[] {
                BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_ICON_1,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA
        });
        // The typed text is bound as an argument and wrapped in % so it matches anywhere in the
        // name; % or _ in the text act as LIKE wildcards.
        Cursor c = DatabaseManager.getAppDatabase().rawQuery("SELECT MapPinId, MapPinName FROM POI WHERE MapPinName LIKE ?",
                new String[] {"%" + uri.getLastPathSegment() + "%"});
        try {
            while (c.moveToNext()) {
                // The pin id is used twice: as the row id and, read as a string, as the intent
                // data a chosen suggestion carries.
                matrixCursor.addRow(new Object[] {c.getLong(0), c.getString(1), AppResources.AppDrawables.list_view_default_ic, c.getString(0)});
            }
        } finally {
            // The database cursor is closed even if building a row fails; only the MatrixCursor is
            // returned.
            c.close();
        }
        return matrixCursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
