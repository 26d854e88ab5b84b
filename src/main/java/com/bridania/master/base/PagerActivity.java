/*
 * Hosts a ViewPager with a TabLayout for subclasses, which supply pages through setPagerAdapter.
 * Each page selection tracks the page's fragment as an analytics screen and then calls the
 * onPageChanged hook. The current page is saved under "selected_item" and read back in onCreate.
 */
package com.bridania.master.base;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.Analytics;
import com.bridania.master.util.BundleUtils;

public abstract class PagerActivity extends BaseActivity {

    public ViewPager pager;
    public TabLayout tabLayout;

    /**
     * Must be set before setPagerAdapter is called; false hides the tab strip.
     */
    public boolean tabsEnabled = true;

    private boolean tabsReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutIds.swipe_activity);

        pager = (ViewPager) findViewById(AppResources.IdRes.pager);
        tabLayout = (TabLayout) findViewById(AppResources.IdRes.tabs);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                trackPageView(position);
                PagerActivity.this.onPageChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // -1 is passed as the fallback, and a -1 result leaves the pager's current item alone.
        int selectedTabIndex = BundleUtils.getValueOrDefault("selected_item", -1, savedInstanceState);

        if (selectedTabIndex != -1) {
            pager.setCurrentItem(selectedTabIndex);
        }
    }

    /**
     * Empty hook for subclasses, called after the selected page has been tracked.
     */
    public void onPageChanged(int position) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("selected_item", pager.getCurrentItem());
    }


    public final void setPagerAdapter(PagerAdapter adapter) {

        this.pager.setAdapter(adapter);

        // Tabs are attached only when they are enabled and the adapter has at least one page;
        // otherwise the tab strip is hidden. Page 0 is tracked here because attaching the adapter
        // is not reported through onPageSelected.
        if (this.tabsEnabled && this.pager.getAdapter().getCount() > 0) {
            this.tabLayout.setupWithViewPager(this.pager);
            this.tabsReady = true;
            trackPageView(0);
        } else {
            this.tabLayout.setVisibility(View.GONE);
            this.tabsReady = true;
        }
    }

    /**
     * Only pages from a FragmentPagerAdapter are tracked; the fragment from getItem decides
     * through shouldTrackScreen, and fragments outside the three base types are never tracked.
     */
    public void trackPageView(int position) {
        PagerAdapter pagerAdapter = this.pager.getAdapter();
        if (pagerAdapter != null && pagerAdapter instanceof FragmentPagerAdapter) {
            FragmentPagerAdapter fragmentAdapter = (FragmentPagerAdapter) pagerAdapter;

            Fragment fragment = fragmentAdapter.getItem(position);

            if (fragment != null) {
                boolean trackScreen = false;

                if (fragment instanceof BaseFragment) {
                    BaseFragment base = (BaseFragment) fragment;
                    trackScreen = base.shouldTrackScreen();
                } else if (fragment instanceof BaseListFragment) {
                    BaseListFragment listFragment = (BaseListFragment)fragment;
                    trackScreen = listFragment.shouldTrackScreen();
                } else if (fragment instanceof BaseDialogFragment) {
                    BaseDialogFragment dialogFragment = (BaseDialogFragment)fragment;
                    trackScreen = dialogFragment.shouldTrackScreen();
                }

                if (trackScreen) {
                    // Throws when no string resource is named after the fragment's class, as in
                    // Analytics.trackScreenForClass.
                    Analytics.trackScreenForClass(PagerActivity.this, fragment.getClass());
                }
            }
        }
    }

    /**
     * A change of page fires onPageSelected, which tracks the new page.
     */
    public final void selectPage(int pagerIndex) {
        this.pager.setCurrentItem(pagerIndex);
    }
}
