/*
 * Reads the flag for one map pin id from the user database once, at construction, and keeps it;
 * later changes to the row aren't seen by the instance.
 */
package com.bridania.master.saves;

import android.database.Cursor;

import com.bridania.master.database.DatabaseManager;

/**
 * The user's save of one map pin item, read from MapPinSaves in the user database.
 */
public final class MapPinSavesTableHolder {

    public final long mapPinId;
    private final boolean tried;

    public MapPinSavesTableHolder(final long mapPinId) {
        this.mapPinId = mapPinId;
        final Cursor c = DatabaseManager.getUserDatabase().rawQuery(
                "SELECT IsTried FROM MapPinSaves WHERE MapPinId=?", new String[] { String.valueOf(mapPinId) });
        try {
            // No row counts as not tried, and any non-zero IsTried counts as tried. moveToFirst is
            // checked first, so getInt never reads from an empty cursor.
            tried = c.moveToFirst() && c.getInt(0) != 0;
        } finally {
            c.close();
        }
    }

    /** True when the user marked the item tried, which is when a review of it was written. */
    public boolean hasReview() {
        return tried;
    }
}
