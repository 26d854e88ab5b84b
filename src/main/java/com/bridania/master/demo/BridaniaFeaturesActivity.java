/*
 * Shows the feature images in a swipeable pager backed by FeaturesPagerAdapter, with a tab strip
 * for the page titles, and switches to the contact screen when onClickTab2 fires.
 */
package com.bridania.master.demo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.view.View;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.util.ViewPagerExtDuration;

public class BridaniaFeaturesActivity extends BaseActivity {

    private FeaturesPagerAdapter pagerAdapter;
    private ViewPagerExtDuration viewPager;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.bridania_features_activity);

        pagerAdapter = new FeaturesPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPagerExtDuration) findViewById(AppResources.IdRes.bridania_view_pager);
        // Keeps one page on each side of the current one alive, so the neighbouring pages are
        // ready before a swipe.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);

        final PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(AppResources.IdRes.bridania_pager_tab_strip);
        pagerTabStrip.setTabIndicatorColor(Color.parseColor("#333333"));

        viewPager.setScrollDurationFactor(1.5);
        setTitle("Examplo");
    }

    /**
     * Replaces this screen with the contact activity. The zero arguments turn off the switch
     * animation, and finish removes this activity so Back does not return to it.
     */
    public void onClickTab2(final View v) {
        startActivity(new Intent(this, BridaniaContactActivity.class));
        overridePendingTransition(0, 0);
        finish();
    }

}
