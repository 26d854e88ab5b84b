/*
 * Checks that DatabaseManager.getAppDatabase rebuilds an app database found at version 7. The test
 * first creates the file under the name the manager opens, with an Artists table that has only an
 * id column and one row, then opens it through the manager. The rebuilt database must have an
 * ArtistName column, no leftover row, an IsFavorited column on POI, and its version written to the
 * file.
 */
package com.bridania.master.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridania.master.R;
import com.bridania.master.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void anAppDatabaseOlderThanVersion8IsRebuiltAtTheCurrentVersion() {
        final Context context = RuntimeEnvironment.getApplication();
        // The name must match the one DatabaseManager builds, or the manager would open a
        // different file.
        final String name = context.getString(R.string.GP_DB_NAME_PREFIX_APP) + "-" + AppSettings.getInstance().getAppId();
        final SQLiteDatabase old = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE Artists(ArtistId INTEGER PRIMARY KEY)");
        old.execSQL("INSERT INTO Artists VALUES (1)");
        old.setVersion(7);
        old.close();

        final Database db = DatabaseManager.getAppDatabase();
        // The query fails if ArtistName is missing, and a count of 0 shows the old row, whose
        // ArtistName would be null, did not survive.
        final Cursor c = db.rawQuery("SELECT COUNT(*) FROM Artists WHERE ArtistName IS NULL");
        c.moveToFirst();
        assertEquals(0, c.getInt(0));
        c.close();
        assertTrue(db.rawQuery("SELECT * FROM POI").getColumnIndex("IsFavorited") >= 0);
        // Reopening the file directly shows the new version was stored, not only held in memory.
        assertEquals(db.getVersion(), context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null).getVersion());
    }
}
