/*
 * Builds the retail tabs from the categories list: a subclass may fill the list before onCreate,
 * and otherwise every map pin category is loaded in sort order. One tab per category plus a final
 * What's Hot tab are added, and a single selection listener swaps the content fragment. Tab index
 * i below the category count maps to categories.get(i), and index categories.size() maps to What's
 * Hot.
 */
package com.bridania.master.retail;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.EventDao;
import com.bridania.master.retail.poi.POIFragment;
import com.bridania.master.retail.whatshot.POIWhatsHotFragment;
import com.bridania.master.retail.whatshot.POIWhatsHotFragmentNoMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Retail: one tab per map pin category (in sort order) listing its points of interest, and a last
 * What's Hot tab (the menu-item variant when there are menu items). Opens on the tab at the given
 * position.
 */
public class ConfigurableRetailTabActivity extends BaseActivity {

    public static final String EXTRA_TAG = "retail_tag";
    private static final String EXTRA_POSITION = "retail_position";

    /**
     * Category names in tab order, filled by loadCategories and read by the tab listener, so this
     * order must stay the tab order.
     */
    protected final List<String> categories = new ArrayList<>();

    public static Intent newIntent(Context context) {
        return new Intent(context, ConfigurableRetailTabActivity.class);
    }

    public static Intent newIntentForPosition(Context context, int position) {
        return newIntent(context).putExtra(EXTRA_POSITION, position);
    }

    /**
     * The categories shown: all of them, or those whose ids are in the comma-separated list.
     */
    protected void loadCategories(String ids) {
        Cursor c = DatabaseManager.getAppDatabase().query("MapPinCategories", new String[] {"MapPinCategoryId", "MapPinCategoryName"}, null, null, "SortOrder");
        while (c.moveToNext()) {
            // Wrapping both sides in commas matches whole ids only: with ids "3,12", id 12 finds
            // ",12," inside ",3,12,", but id 1 finds no ",1," there. Rows are appended, so calling
            // this twice duplicates the tabs.
            if (ids == null || ("," + ids + ",").contains("," + c.getLong(0) + ",")) {
                categories.add(c.getString(1));
            }
        }
        c.close();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.retail_tab_activity);
        // An empty list here means no subclass filled it, so all categories are shown; a subclass
        // whose id list matched nothing also ends up with all of them.
        if (categories.isEmpty()) {
            loadCategories(null);
        }
        TabLayout tabs = (TabLayout) findViewById(AppResources.IdRes.retail_tabs);
        // The listener is added before the tabs, and the tabs are added unselected, so the single
        // select() call below is what loads the first content fragment.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int i = tab.getPosition();
                // What's Hot uses the no-menu variant when the database holds no map pin item ids,
                // and this is checked again at each selection.
                Fragment fragment = i < categories.size() ? POIFragment.newInstance(categories.get(i), false)
                        : EventDao.getMapPinItemIds(DatabaseManager.getAppDatabase()).isEmpty() ? new POIWhatsHotFragmentNoMenu()
                        : new POIWhatsHotFragment();
                getSupportFragmentManager().beginTransaction().replace(AppResources.IdRes.retail_content, fragment).commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        for (String category : categories) {
            tabs.addTab(tabs.newTab().setText(category), false);
        }
        tabs.addTab(tabs.newTab().setText(AppResources.StringRes.poi_whats_hot_title), false);
        // The requested position is clamped to the range 0 to categories.size(): with three
        // categories, 7 opens What's Hot at index 3 and -2 opens the first tab.
        tabs.getTabAt(Math.min(Math.max(getIntent().getIntExtra(EXTRA_POSITION, 0), 0), categories.size())).select();
    }
}
