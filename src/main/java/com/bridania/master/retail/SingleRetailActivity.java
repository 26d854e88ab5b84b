/*
 * Looks up one category's name by the EXTRA_ID extra, uses it as the title and shows a POIFragment
 * for that name.
 */
package com.bridania.master.retail;

import android.database.Cursor;
import android.os.Bundle;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.retail.poi.POIFragment;

/**
 * The points of interest of the one map pin category whose id is the EXTRA_ID extra, titled with
 * its name.
 */
public class SingleRetailActivity extends BaseActivity {

    public static final String EXTRA_ID = "retail_category_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cursor c = DatabaseManager.getAppDatabase().query("MapPinCategories", new String[] {"MapPinCategoryName"}, "MapPinCategoryId=?",
                new String[] {String.valueOf(getIntent().getLongExtra(EXTRA_ID, -1))}, null);
        // A missing extra becomes -1, and an unknown id finds no row; either way the title is
        // empty and the POIFragment is asked for an empty category name.
        String name = c.moveToFirst() ? c.getString(0) : "";
        c.close();
        setTitle(name);
        // Added only on first creation, because the fragment manager restores it after recreation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(AppResources.IdRes.content_frame, POIFragment.newInstance(name, false)).commit();
        }
    }
}
