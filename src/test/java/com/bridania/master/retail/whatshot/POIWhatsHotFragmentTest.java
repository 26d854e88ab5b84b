/*
 * Checks the What's Hot tab of the retail activity by seeding points of interest and their items
 * straight into the app database, then reading the list back row by row through its adapter. The
 * activity is opened with no categories, so this tab is the only one. The default view is expected
 * to order items by Tries, the rating view to group them under whole-star headers, and the vendor
 * view to list places only. The rows helper tells a header from an item by whether the row has a
 * name view.
 */
package com.bridania.master.retail.whatshot;

import static com.bridania.master.retail.RetailTestData.insert;
import static com.bridania.master.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.retail.ConfigurableRetailTabActivity;
import com.bridania.master.retail.RatingHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class POIWhatsHotFragmentTest {

    @Test
    public void ranksMostAddedAndBestRatedItemsUnderStarHeaders() throws Exception {
        Database db = DatabaseManager.getAppDatabase();
        // POIs 10 and 11 are the places the item rows below point at through MapPinId, so a tap on
        // an item can be traced back to its POI id.
        insert(db, "POI", "MapPinId", 10, "MapPinTypeId", 1, "MapPinName", "Taco Stand", "MapPinCommonLocation", "Midway");
        insert(db, "POI", "MapPinId", 11, "MapPinTypeId", 1, "MapPinName", "Corn Dogs", "MapPinCommonLocation", "Barn");
        // With three POI rows in the table, the vendor view later expects only two rows, so this
        // record must not be listed as a place.
        insert(db, "POI", "MapPinId", 1991, "MapPinName", "Food"); // the Food screen's name-only record
        insert(db, "MapPinItem", "MapPinItemId", 100, "MapPinId", 10, "MapPinItemName", "Fish Taco", "MapPinItemAverageRating", 4.7, "Tries", 3);
        insert(db, "MapPinItem", "MapPinItemId", 101, "MapPinId", 11, "MapPinItemName", "Corn Dog", "MapPinItemAverageRating", 3.0, "Tries", 9);
        insert(db, "MapPinItem", "MapPinItemId", 102, "MapPinId", 11, "MapPinItemName", "Cheese Dog", "MapPinItemAverageRating", 4.2, "Tries", 1);

        // no categories: the What's Hot tab is the only one
        ConfigurableRetailTabActivity activity = Robolectric.buildActivity(ConfigurableRetailTabActivity.class,
                ConfigurableRetailTabActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The adapter is filled asynchronously, so waitFor polls until it exists and holds all
        // three items; reading it at once could hit a null adapter.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Order follows Tries, highest first: Corn Dog 9, Fish Taco 3, Cheese Dog 1. Ratings play
        // no part in this view.
        assertEquals(Arrays.asList("Corn Dog", "Fish Taco", "Cheese Dog"), rows(list));

        activity.findViewById(R.id.activity_vendors_most_delicious).performClick();
        // Five rows are three items plus two headers: 4.7 and 4.2 both fall under the 4-star
        // header and 3.0 under the 3-star one, with no empty headers for other star counts.
        waitFor(() -> list.getAdapter().getCount() == 5);
        assertEquals(Arrays.asList("*4", "Fish Taco", "Cheese Dog", "*3", "Corn Dog"), rows(list));

        // Position 4 is Corn Dog, after both headers, so the started activity must carry POI 11;
        // the default of -1 makes a missing extra fail.
        list.performItemClick(null, 4, list.getItemIdAtPosition(4));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(11, started.getLongExtra("poi_id", -1));

        // Best Vendors lists the places only, and draws each row
        activity.findViewById(R.id.activity_vendors_best_vendor).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            // Nothing is asserted on these views; the test fails only if building a row throws.
            list.getAdapter().getView(i, null, list);
        }
    }

    /** Item names, and "*n" for a header of n stars. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = (TextView) row.findViewById(R.id.list_food_name);
            // A header's rating is cast to int, so a header for 4 stars reads "*4".
            rows.add(name != null ? name.getText().toString()
                    : "*" + (int) ((RatingHolder) row.findViewById(R.id.map_pin_item_sep_rating)).getRating());
        }
        return rows;
    }
}
