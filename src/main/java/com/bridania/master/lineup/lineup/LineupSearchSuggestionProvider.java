/*
 * Answers search suggestion queries with artists whose names contain the text taken from the
 * request URI. query passes the last path segment to querySuggestions, which copies matching
 * database rows into an in-memory MatrixCursor holding the artist id, name, a default icon and the
 * id again as intent data. The write methods do nothing, so the provider only reads.
 */
package com.bridania.master.lineup.lineup;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.bridania.master.AppResources;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;

/**
 * Content provider for showing search suggestions on the lineup.
 */
public class LineupSearchSuggestionProvider extends ContentProvider {

    private static final String TAG = LineupSearchSuggestionProvider.class.getSimpleName();

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The search text is the final segment of the suggestion URI.
        String query = uri.getLastPathSegment();
        return querySuggestions(query);
    }

    private static Cursor querySuggestions(String query) {

        // Columns use the SearchManager suggestion names so the search UI can read rows directly.
        MatrixCursor matrixCursor = new MatrixCursor(new String[] {
                BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_ICON_1,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA
        });

        // Escape quotes so the search text can't break out of the SQL literal
        String escapedQuery = query == null ? null : query.replace("'", "''");

        Database database = DatabaseManager.getAppDatabase();
        // LIKE with % on both sides matches the text anywhere in the name, e.g. "ban" finds "Urban
        // Band"; SQLite's LIKE ignores case for ASCII letters.
        Cursor c = database.rawQuery("SELECT ArtistId, ArtistName FROM Artists WHERE ArtistName LIKE '%" + escapedQuery + "%'");
        try {
            if (c.moveToFirst()) {
                do {
                    matrixCursor.addRow(new Object[] {
                            c.getInt(0),
                            c.getString(1),
                            AppResources.AppDrawables.list_view_default_ic,
                            c.getString(0)
                    });
                } while (c.moveToNext());
            }
        } finally {
            // Closed in finally so the database cursor is released even if building a row throws.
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
