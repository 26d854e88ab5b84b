/*
 * Seeds the app database through RetailTestData.insert, then opens FoodRetailActivity and checks
 * its title, the places in its list fragment, and how the sub type spinner narrows them. The rows
 * form the chain POI to MapPinItem to MapPinItemType to SubType that the filter follows from a
 * place to its sub types.
 */
package com.lorrorix.countyfair;

import static com.bridania.master.retail.RetailTestData.insert;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's own retail screens (Food here; Vendors and Entertainment differ only in the record):
 * the record's name is the title and the type whose places are listed; the spinner of their sub
 * types filters them.
 */
@RunWith(RobolectricTestRunner.class)
public class FoodRetailActivityTest {

    @Test
    public void listsThePlacesOfTheTypeItsRecordNames() {
        Database db = DatabaseManager.getAppDatabase();
        // This POI row has the name "Food" and no type; its name gives the screen's title and
        // selects which type's places are listed.
        insert(db, "POI", "MapPinId", 1991, "MapPinName", "Food");
        insert(db, "POI", "MapPinId", 11, "MapPinName", "Corn Dogs", "MapPinTypeDisplayName", "Food");
        insert(db, "POI", "MapPinId", 12, "MapPinName", "Lemonade", "MapPinTypeDisplayName", "Food");
        // The Vendors place is the one the Food list must leave out.
        insert(db, "POI", "MapPinId", 20, "MapPinName", "Hat Shop", "MapPinTypeDisplayName", "Vendors");
        insert(db, "MapPinItem", "MapPinItemId", 111, "MapPinId", 11, "MapPinItemName", "Corn Dog");
        insert(db, "MapPinItem", "MapPinItemId", 121, "MapPinId", 12, "MapPinItemName", "Lemonade");
        insert(db, "SubType", "SubTypeId", 1, "SubTypeName", "Fried");
        insert(db, "SubType", "SubTypeId", 2, "SubTypeName", "Drinks");
        // Item 111 (Corn Dog, place 11) gets sub type Fried and item 121 (Lemonade, place 12) gets
        // Drinks.
        insert(db, "MapPinItemType", "MapPinItemTypeId", 1, "MapPinItemId", 111, "SubTypeId", 1);
        insert(db, "MapPinItemType", "MapPinItemTypeId", 2, "MapPinItemId", 121, "SubTypeId", 2);

        FoodRetailActivity activity = Robolectric.buildActivity(FoodRetailActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Food", activity.getTitle().toString());
        ListView list = ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListView();
        // Two rows: the two Food places, without Hat Shop.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Corn Dogs", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.poi_list_item_name)).getText().toString());

        Spinner spinner = activity.findViewById(R.id.menu_spinner);
        // Position 0 is "All", followed by the two sub type names.
        assertEquals("All Fried Drinks", spinner.getAdapter().getItem(0) + " " + spinner.getAdapter().getItem(1) + " " + spinner.getAdapter().getItem(2));
        // Picking Drinks keeps only place 12, reached through item 121 and its Drinks row.
        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Lemonade", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.poi_list_item_name)).getText().toString());
    }
}
