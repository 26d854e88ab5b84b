/*
 * Narrows the retail tabs to the category ids in the category_ids extra and uses the title extra
 * as the screen title.
 */
package com.bridania.master.retail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Retail tabs for only the map pin categories whose ids are in a comma-separated list, under a
 * given title.
 */
public class CustomRetailActivity extends ConfigurableRetailTabActivity {

    public static Intent newIntent(Context context, String categoryIds, String title) {
        return new Intent(context, CustomRetailActivity.class).putExtra("category_ids", categoryIds).putExtra("title", title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate, which loads all categories only while the list is still
        // empty; a null extra loads all of them here.
        loadCategories(getIntent().getStringExtra("category_ids"));
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
    }
}
