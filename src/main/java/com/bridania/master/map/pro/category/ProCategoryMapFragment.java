/*
 * Adds nothing to the festival map but a no-argument factory; all map behaviour is inherited.
 */
package com.bridania.master.map.pro.category;

import com.bridania.master.map.pro.fest.ProFestMapFragment;

/**
 * The festival map as shown under a category map tab.
 */
public class ProCategoryMapFragment extends ProFestMapFragment {

    public static ProCategoryMapFragment newInstance() {
        return new ProCategoryMapFragment();
    }
}
