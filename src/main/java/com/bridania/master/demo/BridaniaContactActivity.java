/*
 * Shows the contact layout under a fixed title. onClickTab1 replaces this screen with the features
 * screen.
 */
package com.bridania.master.demo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;

/**
 * The contact tab of the feature tour: how to reach the company. The features tab goes back to
 * the tour.
 */
public class BridaniaContactActivity extends BaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.bridania_contact_activity);
        setTitle("Examplo");
    }

    /**
     * Opens the feature tour with no transition animation and finishes, as the tour's contact tab
     * does the other way.
     */
    public void onClickTab1(final View v) {
        startActivity(new Intent(this, BridaniaFeaturesActivity.class));
        // Passing zero for both animations right after startActivity makes the switch instant.
        // Finishing keeps the two tabs from piling up on the back stack.
        overridePendingTransition(0, 0);
        finish();
    }
}
