/*
 * Loads one POISaves row into public flags when constructed. Afterwards the flags are plain
 * fields, and reading them doesn't touch the database again. getSavedIds lists the ids of all
 * saved POIs in whatever database it is given.
 */
package com.bridania.master.saves;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.EventDao;

import java.util.List;

/**
 * The user's saved state of one point of interest (table POISaves of the user database): on My
 * Menu, dirty, and tried (reviewed).
 */
public class MyMenuPoi {

    public final long mapPinId;
    public final Database database = DatabaseManager.getUserDatabase();
    public boolean userMenu, dirty, tried;

    public MyMenuPoi(long mapPinId) {
        this.mapPinId = mapPinId;
        Cursor c = database.query("POISaves", new String[] {"IsUserMenu", "IsDirty", "IsTried"},
                "MapPinId=?", new String[] {String.valueOf(mapPinId)}, null);
        try {
            // With no row, all three flags stay false. Only a stored 1 sets a flag, so 2 or -1
            // read as false.
            if (c.moveToFirst()) {
                userMenu = c.getInt(0) == 1;
                dirty = c.getInt(1) == 1;
                tried = c.getInt(2) == 1;
            }
        } finally {
            c.close();
        }
    }

    /** True when the user wrote a review of it, which marks it tried. */
    public boolean hasReview() {
        return tried;
    }

    public static List<Long> getSavedIds(Database database) {
        // Reads every POISaves row, with no filter or order; EventDao.readIds turns the cursor
        // into the id list.
        return EventDao.readIds(database.query("POISaves", new String[] {"MapPinId"}, null, null, null));
    }
}
