/*
 * Builds a two-page pager: page 0 is a WebFragment on the configured video title and address, and
 * page 1 is a SoundcloudRootFragment for the configured SoundCloud user, with tab titles taken
 * from watch_tab and listen_tab.
 */
package com.bridania.master.radio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.bridania.master.AppResources;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.soundcloud.SoundcloudRootFragment;
import com.bridania.master.web.WebFragment;

/**
 * Two tabs: Watch, the festival's video page, and Listen, its SoundCloud radio.
 */
public class WatchAndListenTabActivity extends PagerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(AppResources.StringRes.watch_and_listen_title);
        final AppSettings settings = AppSettings.getInstance();
        setPagerAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Settings are read only when the pager first asks for a page, and
                // FragmentPagerAdapter reuses the fragments it has made, so later settings changes
                // do not reach pages already built. Any position other than 0 gives the Listen
                // page.
                return position == 0
                        ? WebFragment.newInstance(settings.getString(AppResources.StringRes.AP_YOUTUBE_TITLE), settings.getString(AppResources.StringRes.AP_YOUTUBE_URL))
                        : SoundcloudRootFragment.newInstance(settings.getString(AppResources.StringRes.AP_SOUNDCLOUD_USERNAME));
            }

            @Override
            public int getCount() {
                // Must stay in step with getItem and getPageTitle, which both treat every non-zero
                // position as Listen.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? AppResources.StringRes.watch_tab : AppResources.StringRes.listen_tab);
            }
        });
    }
}
