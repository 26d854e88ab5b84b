package com.lorrorix.countyfair;

import static com.bridania.master.retail.RetailTestData.insert;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.ListFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's own retail screens (Food here; Vendors and Entertainment differ only in the record):
 * the record's name is the title and the type whose places are listed.
 */
@RunWith(RobolectricTestRunner.class)
public class FoodRetailActivityTest {

    @Test
    public void listsThePlacesOfTheTypeItsRecordNames() {
        Database db = DatabaseManager.getAppDatabase();
        insert(db, "POI", "MapPinId", 1991, "MapPinName", "Food");
        insert(db, "POI", "MapPinId", 11, "MapPinName", "Corn Dogs", "MapPinTypeDisplayName", "Food");
        insert(db, "POI", "MapPinId", 20, "MapPinName", "Hat Shop", "MapPinTypeDisplayName", "Vendors");

        FoodRetailActivity activity = Robolectric.buildActivity(FoodRetailActivity.class).setup().get();
        assertEquals("Food", activity.getTitle().toString());
        ListView list = ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListView();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Corn Dogs", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.poi_list_item_name)).getText().toString());
    }
}
