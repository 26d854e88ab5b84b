/*
 * Checks the retail category tabs. Three MapPinCategories rows ordered by SortOrder and three POI
 * rows tied to categories by MapPinTypeDisplayName are inserted, and the activity opens on tab
 * position 1. Its list under retail_content shows that category's POIs by name; selecting another
 * tab swaps the list, tapping an item starts POIDetailActivity with the POI's id, and the drawer's
 * Vendors button opens CustomRetailActivity. The helpers read the list from the ListFragment and
 * render each row through the adapter to read its name.
 */
package com.bridania.master.retail;

import static com.bridania.master.retail.RetailTestData.insert;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ListFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.Views;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.view.FestButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigurableRetailTabActivityTest {

    @Test
    public void eachCategoryTabListsItsPoisByNameAndOpensTheirProfile() {
        Database db = DatabaseManager.getAppDatabase();
        // With SortOrder 1 to 3 the tabs run 0 Food, 1 Vendors, 2 Entertainment.
        insert(db, "MapPinCategories", "MapPinCategoryId", 1, "SortOrder", 1, "MapPinCategoryName", "Food");
        insert(db, "MapPinCategories", "MapPinCategoryId", 2, "SortOrder", 2, "MapPinCategoryName", "Vendors");
        insert(db, "MapPinCategories", "MapPinCategoryId", 3, "SortOrder", 3, "MapPinCategoryName", "Entertainment");
        // Corn Dogs goes in before Apple Fries, so the alphabetical order asserted later comes
        // from sorting, not insert order.
        insert(db, "POI", "MapPinId", 11, "MapPinName", "Corn Dogs", "MapPinTypeDisplayName", "Food");
        insert(db, "POI", "MapPinId", 10, "MapPinName", "Apple Fries", "MapPinTypeDisplayName", "Food");
        insert(db, "POI", "MapPinId", 20, "MapPinName", "Hat Shop", "MapPinTypeDisplayName", "Vendors");

        ConfigurableRetailTabActivity activity = Robolectric.buildActivity(ConfigurableRetailTabActivity.class,
                ConfigurableRetailTabActivity.newIntentForPosition(RuntimeEnvironment.getApplication(), 1)).setup().get();
        // Position 1 is Vendors, whose only POI is Hat Shop.
        assertEquals(Arrays.asList("Hat Shop"), names(activity));

        ((TabLayout) activity.findViewById(R.id.retail_tabs)).getTabAt(0).select();
        // The tab switch runs through posted main-thread work; idling runs it before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Apple Fries", "Corn Dogs"), names(activity));

        ListView list = list(activity);
        // After sorting, position 1 is Corn Dogs, whose id 11 should be passed on.
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(POIDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(11, started.getLongExtra("poi_id", -1));

        // The drawer's Vendors entry opens the vendors' categories only.
        Views.find(activity.getWindow().getDecorView(), v -> v instanceof FestButton && "Vendors".equals(((FestButton) v).getText().toString())).performClick();
        // Built from the intent the drawer button started, so it gets the same extras.
        CustomRetailActivity vendors = Robolectric.buildActivity(CustomRetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        TabLayout tabs = vendors.findViewById(R.id.retail_tabs);
        assertEquals(3, tabs.getTabCount());
        // The started screen has three tabs, the first two reading Food and Vendors.
        assertEquals("Food Vendors", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText());
    }

    private static ListView list(ConfigurableRetailTabActivity activity) {
        // The fragment in retail_content must be a ListFragment; any other fragment there makes
        // the cast fail.
        return ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.retail_content)).getListView();
    }

    private static List<String> names(ConfigurableRetailTabActivity activity) {
        ListView list = list(activity);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is inflated fresh with getView(i, null, list), so names can be read without
            // the ListView having laid out its children.
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.poi_list_item_name)).getText().toString());
        }
        return names;
    }
}
