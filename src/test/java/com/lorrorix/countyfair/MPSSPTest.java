/*
 * Fills the POI table with three pins, registers MPSSP under its authority and runs a search
 * suggestion query through the content resolver to check which pins come back and in what columns.
 */
package com.lorrorix.countyfair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.bridania.master.database.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Map pin search suggestions: the pins whose name holds the typed text. */
@RunWith(RobolectricTestRunner.class)
public class MPSSPTest {

    @Test
    public void suggestsThePinsWhoseNameHoldsTheText() {
        // "corn" occurs in "Corn Dogs" and "Popcorn Stand" but not in "First Aid", so two rows are
        // expected, whatever the letter case.
        for (Object[] pin : new Object[][] {{20L, "Corn Dogs"}, {21L, "Popcorn Stand"}, {22L, "First Aid"}}) {
            ContentValues v = new ContentValues();
            v.put("MapPinId", (Long) pin[0]);
            v.put("MapPinName", (String) pin[1]);
            DatabaseManager.getAppDatabase().insert("POI", v);
        }
        Robolectric.setupContentProvider(MPSSP.class, "com.lorrorix.countyfair.MPSSP");

        // The last path segment after search_suggest_query is the typed text.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://com.lorrorix.countyfair.MPSSP/search_suggest_query/corn"), null, null, null, null);

        assertEquals(2, c.getCount());
        assertTrue(c.moveToFirst());
        assertEquals("Corn Dogs", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        // The suggestion's intent data is the pin's MapPinId written as text.
        assertEquals("20", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
    }
}
