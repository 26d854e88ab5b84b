/*
 * Hosts a swipeable pager of lineup tabs (Lineup, When, Where) built from intent extras, and
 * routes clicks from its fragments to detail, grid, web and settings screens. onCreate reads the
 * extras, builds the adapter through createAdapter, stores the pager in a static field and may
 * jump to a tab named by the LineupOpenTabRequest extra. onResume and onPause call
 * ScheduleSharing.resume and pause in pairs. onNewIntent turns numeric search results into artist
 * detail screens. Tabs are found by tag name, except in showTimesTab, which relies on the When tab
 * being second.
 */
package com.lorrorix.countyfair;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridania.master.adapter.FragmentTabAdapter;
import com.bridania.master.analytics.Analytics;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.grid.GridViewActivity;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventTypeListActivity;
import com.bridania.master.lineup.event.EventTypesFragment;
import com.bridania.master.lineup.lineup.LineupFragment;
import com.bridania.master.lineup.schedule.MyScheduleFragment;
import com.bridania.master.lineup.schedule.v2.MyScheduleSharingFragment;
import com.bridania.master.lineup.sponsor.SponsorRotator;
import com.bridania.master.lineup.whenwhere.WhenFragment;
import com.bridania.master.lineup.whenwhere.WhereFragment;
import com.bridania.master.listener.LineupClickListener;
import com.bridania.master.model.EventDao;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.sharing.ScheduleSharing;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.view.SwipeViewPager;
import com.bridania.master.web.WebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the callback interfaces of its tab fragments, so clicks inside any tab arrive at the
 * listener methods at the end of this class.
 */
public class LorrorixLineupTabActivity extends PagerActivity implements LineupClickListener, EventTypesFragment.EventTypeListener,
        LineupFragment.LineupComponent, MyScheduleFragment.ScheduleListener, MyScheduleSharingFragment.ScheduleSharingListener {

    /**
     * Whether the My Schedule tab is excluded, read from the intent extras.
     */
    protected boolean excludeMySchedule;


    /**
     * Whether the tab fragments should hide their filter spinner.
     */
    protected boolean hideFilterSpinner;

    public static final String TAG = LorrorixLineupTabActivity.class.getSimpleName();

    /**
     * The fragment adapter for this activity.
     */
    protected FragmentTabAdapter adapter;

    /**
     * This field is static, so every instance writes the same one. It holds the pager of the
     * activity created most recently, until that activity is destroyed.
     */
    protected static SwipeViewPager pagerView;

    /**
     * Captured once when the activity is constructed; the tab title lookups made while building
     * the adapter go through it.
     */
    private AppSettings tabManager = AppSettings.getInstance();

    // ********************************
    // *          HELPERS             *
    // ********************************

    /**
     * The lineup filter id passed in the intent extras.
     *
     * @return The filter id, or -3 when none was passed
     */
    private long getLineupFilterId() {
        Bundle extras = getIntent().getExtras();
        // Read from the intent on every call, so createAdapter, the onCreate log builder and
        // onGridClicked each see the current extras.
        return BundleUtils.getValueOrDefault("lineup_filter_id", -3L, extras);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.lineup_title);
        new StringBuilder("LineupTabActivity - onCreate - event type: ").append(getLineupFilterId());
        // Gather extras

        Bundle extras = getIntent().getExtras();

        // Both flags default to false when the extra is absent. They must be read before
        // createAdapter runs, because that method copies hideFilterSpinner into the tab arguments.
        excludeMySchedule = BundleUtils.getValueOrDefault("exclude_my_schedule", false, extras);
        hideFilterSpinner = BundleUtils.getValueOrDefault("hide_filter_spinner", false, extras);

        // Remember and build the pager adapter
        adapter = createAdapter();
        setPagerAdapter(adapter);

        // Overwrites the static field, so the most recently created instance wins. onDestroy
        // clears it only if it still points at this instance's pager.
        pagerView = (SwipeViewPager) findViewById(R.id.pager);

        AppSettings.refresh();

        SponsorRotator.refreshImages();
        // Retrieve open tab request
        String openTab = BundleUtils.getValueOrDefault("LineupOpenTabRequest", null, getIntent().getExtras());

        // If openTab is not null, assign current page
        if (openTab != null) {
            int currentPage;

            // Each known tab name maps to the position of the adapter entry with the same tag; for
            // example, a request of "WHERE" resolves to the Where tab, which createAdapter adds
            // third. Any unrecognised name falls through to page 0.
            if (openTab.equals(AppSettings.LineupTab.LINEUP.name())) {
                currentPage = adapter.getPositionForTag(AppSettings.LineupTab.LINEUP.name());
            } else if (openTab.equals(AppSettings.LineupTab.MY_SCHEDULE.name())) {
                currentPage = adapter.getPositionForTag(AppSettings.LineupTab.MY_SCHEDULE.name());
            } else if (openTab.equals(AppSettings.LineupTab.WHEN.name())) {
                currentPage = adapter.getPositionForTag(AppSettings.LineupTab.WHEN.name());
            } else if (openTab.equals(AppSettings.LineupTab.WHERE.name())) {
                currentPage = adapter.getPositionForTag(AppSettings.LineupTab.WHERE.name());
            } else if (openTab.equals(AppSettings.LineupTab.WHATS_HOT.name())) {
                currentPage = adapter.getPositionForTag(AppSettings.LineupTab.WHATS_HOT.name());
            } else if (openTab.equals(AppSettings.LineupTab.PARTNERS.name())) {
                currentPage = adapter.getPositionForTag(AppSettings.LineupTab.PARTNERS.name());
            } else if (openTab.equals(AppSettings.LineupTab.TYPES.name())) {
                currentPage = adapter.getPositionForTag(AppSettings.LineupTab.TYPES.name());
            } else {
                currentPage = 0;
            }

            selectPage(currentPage);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        AppUtils.handleIntent(getIntent(), this);
        AppUtils.handleIntentExtras(getIntent(), this);

        // Check intent to open the left side slide-out drawer
        if (getIntent().getBooleanExtra("show_slide_menu", false)) {
            // The extra is removed before the drawer opens, so later resumes with the same intent
            // do not open the drawer again.
            getIntent().removeExtra("show_slide_menu");
            openDrawer(BaseActivity.DrawerSide.LEFT);
        }

        // Balanced by ScheduleSharing.pause in onPause.
        ScheduleSharing.resume();
    }

    @Override
    public void onPause() {
        super.onPause();

        ScheduleSharing.pause();
    }

    @Override
    public void onDestroy() {
        // Clears the static pager only if it still belongs to this instance. A newer instance that
        // has already stored its own pager keeps that reference.
        if (pagerView == findViewById(R.id.pager)) {
            pagerView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only a search result whose data string is a number opens an artist.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            Long artistId;
            try {
                // Long.valueOf throws NumberFormatException for a null or non-numeric data string.
                // For example, "42" yields artist 42, while "jazz" or a missing data string yields
                // null and nothing opens.
                artistId = Long.valueOf(intent.getDataString());
            } catch (NumberFormatException notAnId) {
                // free-text searches carry no artist id
                artistId = null;
            }

            // Zero and negative ids are ignored as well, even though they parse.
            if (artistId != null && artistId > 0) {
                // Select the Lineup tab
                selectPage(adapter.getPositionForTag(AppSettings.LineupTab.LINEUP.name()));
                // Show the artist detail
                startActivity(ArtistDetailActivity.createIntent(this, artistId));
            }
        }

        // Runs for every intent, including the search intents handled above.
        super.onNewIntent(intent);
    }

    /**
     * Builds the adapter holding the Lineup, When and Where tabs.
     */
    private FragmentTabAdapter createAdapter() {
        // Tabs are staged in a map keyed by position, then copied in key order into this list,
        // which the adapter receives.
        List<FragmentTabAdapter.TabInfo> newTabs = new ArrayList<>();

        EventDao.getPartnerIds(DatabaseManager.getAppDatabase());

        // One Bundle object is shared by all three tabs. It carries the filter id, which is -3
        // when the intent passed none, and the spinner flag.
        Bundle bundle = new Bundle();

        if (getLineupFilterId() != -3) {
            bundle.putLong("lineup_filter_id", getLineupFilterId());
        } else {
            bundle.putLong("lineup_filter_id", -3);
        }

        bundle.putBoolean("hide_filter_spinner", hideFilterSpinner);

        HashMap<Integer, FragmentTabAdapter.TabInfo> tabs = new HashMap<>();

        tabs.put(0, new FragmentTabAdapter.TabInfo(LineupFragment.class, getTabName(AppSettings.LineupTab.LINEUP),
                AppSettings.LineupTab.LINEUP.name(), bundle));
        // The When tab takes its title from the TIMES setting but its tag from WHEN, so open-tab
        // requests must name WHEN. Likewise the Where tab is titled from STAGES and tagged WHERE.
        tabs.put(1, new FragmentTabAdapter.TabInfo(WhenFragment.class, getTabName(AppSettings.LineupTab.TIMES),
                AppSettings.LineupTab.WHEN.name(), bundle));
        tabs.put(2, new FragmentTabAdapter.TabInfo(WhereFragment.class, getTabName(AppSettings.LineupTab.STAGES),
                AppSettings.LineupTab.WHERE.name(), bundle));

        // Copies keys 0, 1 and 2 in order, skipping null entries. This fixes the order Lineup,
        // When, Where, which showTimesTab and the open-tab lookup depend on.
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i) != null) {
                newTabs.add(tabs.get(i));
            }
        }

        if (newTabs.size() == 1) {
            tabLayout.setVisibility(View.GONE);
        }
        return new FragmentTabAdapter(this, newTabs);

    }

    /**
     * Tracks the screen of the tab page at the provided index.
     *
     * @param tabIndex The index of the tab page
     */
    @Override
    public final void trackPageView(int tabIndex) {
        // The screen is recorded under the class of the fragment the adapter returns for that
        // index, so each tab is tracked separately rather than under this activity.
        Analytics.trackScreenForClass(this, adapter.getItem(tabIndex).getClass());
    }

    /**
     * Get the index position of the specified tab.
     */
    private int getTabIndex(AppSettings.LineupTab tabName) {
        return tabManager.getTabIndex(tabName);
    }

    /**
     * Get the configurable tab text for a given tab.
     */
    private String getTabName(AppSettings.LineupTab tabName) {
        return tabManager.getTabTitle(tabName);
    }

    @Override
    public final void showFacebookLoginDialog() {
        // Show Facebook login dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.facebook_login_title_dialog);
        dialogBuilder.setMessage(R.string.facebook_login_message_dialog);
        // Not cancelable, so the dialog closes only through one of its buttons. The negative
        // button has no listener and only dismisses it.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(R.string.facebook_login_button_dialog, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // Uses the outer activity as the context, because inside the listener "this" is
                // the anonymous class.
                startActivity(SettingsActivity.createIntent(LorrorixLineupTabActivity.this));
            }
        });
        dialogBuilder.setNegativeButton(R.string.sync_cancel_button_dialog, null);
        dialogBuilder.show();
    }

    @Override
    public void onClickTickets(final String url) {
        Intent intent = new Intent(this, WebActivity.class);
        // The ticket url is handed over in the webview_url extra.
        intent.putExtra("webview_url", url);
        startActivity(intent);
    }

    @Override
    public final void onArtistClicked(long artistId, long lineupEventId) {
        startActivity(ArtistDetailActivity.createIntent(this, artistId, lineupEventId));
    }

    @Override
    public void onClickLineup() {
        // Found by tag, so this keeps selecting the Lineup tab even if its position in the adapter
        // changes.
        selectPage(adapter.getPositionForTag(AppSettings.LineupTab.LINEUP.name()));
    }

    @Override
    public final void onGridClicked(int dayOfWeek) {
        // The grid receives the same filter id the tabs were built with, -3 when the intent
        // carried none.
        startActivity(GridViewActivity.createIntent(this, dayOfWeek, getLineupFilterId()));
    }

    @Override
    public final void showTimesTab() {
        // Uses a fixed index 1, which is the When tab only while createAdapter adds tabs in the
        // order Lineup, When, Where.
        selectPage(1);
    }

    @Override
    public final void onEventTypeSelected(long typeId) {
        // Opens a separate list screen for the chosen event type instead of changing a tab here.
        startActivity(EventTypeListActivity.createIntent(this, typeId));
    }
}
