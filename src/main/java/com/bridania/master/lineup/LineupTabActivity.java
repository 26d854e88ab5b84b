/*
 * Shows the lineup screens as swipeable fragment tabs and sends clicks from those fragments on to
 * other activities. onCreate reads the intent extras, builds the tab list with createAdapter from
 * feature flags and tab settings, attaches it to the pager, and then jumps to a requested tab by
 * looking up its tag. The same tags drive onNewIntent, onClickLineup, showTimesTab and the static
 * setCurrentTab. The static pagerView lets setCurrentTab switch tabs without an instance, so it
 * points at whichever instance last ran onCreate or onResume. onResume and onPause start and stop
 * schedule sharing in step with the activity.
 */
package com.bridania.master.lineup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridania.master.ActivityRouter;
import com.bridania.master.AppResources;
import com.bridania.master.adapter.FragmentTabAdapter;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.grid.GridViewActivity;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventTypeListActivity;
import com.bridania.master.lineup.event.EventTypesFragment;
import com.bridania.master.lineup.lineup.LineupFragment;
import com.bridania.master.lineup.partner.PartnersFragment;
import com.bridania.master.lineup.schedule.MyScheduleFragment;
import com.bridania.master.lineup.schedule.v2.MyScheduleSharingFragment;
import com.bridania.master.lineup.schedule.v2.ScheduleSharingFragment;
import com.bridania.master.lineup.sponsor.SponsorRotator;
import com.bridania.master.lineup.whatshot.WhatsHotFragment;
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
import java.util.Map;
import java.util.TreeSet;

public class LineupTabActivity extends PagerActivity implements LineupFragment.LineupComponent, MyScheduleFragment.ScheduleListener, LineupClickListener, EventTypesFragment.EventTypeListener, MyScheduleSharingFragment.ScheduleSharingListener {
    public static final String TAG = LineupTabActivity.class.getSimpleName();

    protected FragmentTabAdapter adapter;
    /**
     * This field is static and set in onCreate and onResume, so setCurrentTab throws
     * NullPointerException until some instance has run onCreate. Each new or resumed instance
     * overwrites it, and it is cleared when the activity that set it is destroyed.
     */
    protected static SwipeViewPager pagerView;
    /**
     * Supplies each tab's index and title through getTabIndex and getTabTitle; createAdapter uses
     * it to order and label the tabs.
     */
    private AppSettings lineupManager = AppSettings.getInstance();

    /**
     * Set from the "exclude_my_schedule" extra in onCreate before createAdapter runs, because
     * createAdapter reads it to decide whether to add the My Schedule tab.
     */
    protected boolean excludeMySchedule;
    protected boolean hideFilterSpinner;

    /**
     * The target class comes from ActivityRouter for the given context, so all three factories may
     * open a subclass of this activity rather than this class itself.
     */
    public static Intent createIntent(final Context context) {
        return new Intent(context, ActivityRouter.getLineupActivityClass(context));
    }

    public static Intent createIntentWithFilter(final Context context, final long filterId) {
        final Intent intent = new Intent(context, ActivityRouter.getLineupActivityClass(context));
        intent.putExtra("lineup_filter_id", filterId);
        return intent;
    }

    /**
     * The tab is passed by its enum name, which onCreate compares against each LineupTab name to
     * choose the starting page.
     */
    public static Intent createIntentForTab(final Context context, final AppSettings.LineupTab tab) {
        final Intent intent = new Intent(context, ActivityRouter.getLineupActivityClass(context));
        intent.putExtra("LineupOpenTabRequest", tab.name());
        return intent;
    }

    /**
     * Returns -3L when the intent carries no "lineup_filter_id"; createIntentWithFilter is the
     * factory that sets it.
     */
    public final long getFilterId() {
        final Bundle extras = getIntent().getExtras();
        return BundleUtils.getValueOrDefault("lineup_filter_id", -3L, extras);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(AppResources.StringRes.lineup_title);
        new StringBuilder("LineupTabActivity - onCreate - event type: ").append(getFilterId());

        final Bundle extras = getIntent().getExtras();
        // Both flags must be read before createAdapter is called below, since it builds the tab
        // arguments and the tab set from them.
        this.excludeMySchedule = BundleUtils.getValueOrDefault("exclude_my_schedule", false, extras);
        this.hideFilterSpinner = BundleUtils.getValueOrDefault("hide_filter_spinner", false, extras);

        adapter = createAdapter();
        setPagerAdapter(this.adapter);

        this.pagerView = (SwipeViewPager)findViewById(AppResources.IdRes.pager);
        // Applies once the adapter is attached, so the pager holds four offscreen pages and does
        // not rebuild the neighbouring tabs on every swipe.
        this.pager.setOffscreenPageLimit(4);

        // Refreshes the settings after the tabs are built; the tab indexes and titles used by
        // createAdapter were already read before this call.
        AppSettings.refresh();

        SponsorRotator.refreshImages();

        String openToTab = BundleUtils.getValueOrDefault("LineupOpenTabRequest", null, getIntent().getExtras());
        if (openToTab != null) {

            // A tab name with no matching branch, including TIMES and STAGES, opens page 0. Tabs are
            // found by their tag, as placed in createAdapter.
            int pos = 0;
            if(openToTab.equals(AppSettings.LineupTab.LINEUP.name())) {
                pos = adapter.getPositionForTag(AppSettings.LineupTab.LINEUP.name());
            } else if (openToTab.equals(AppSettings.LineupTab.MY_SCHEDULE.name())) {
                pos = adapter.getPositionForTag(AppSettings.LineupTab.MY_SCHEDULE.name());
            } else if (openToTab.equals(AppSettings.LineupTab.WHEN.name())) {
                pos = adapter.getPositionForTag(AppSettings.LineupTab.WHEN.name());
            } else if (openToTab.equals(AppSettings.LineupTab.WHERE.name())) {
                pos = adapter.getPositionForTag(AppSettings.LineupTab.WHERE.name());
            } else if (openToTab.equals(AppSettings.LineupTab.WHATS_HOT.name())) {
                pos = adapter.getPositionForTag(AppSettings.LineupTab.WHATS_HOT.name());
            } else if (openToTab.equals(AppSettings.LineupTab.PARTNERS.name())) {
                pos = adapter.getPositionForTag(AppSettings.LineupTab.PARTNERS.name());
            } else if (openToTab.equals(AppSettings.LineupTab.TYPES.name())) {
                pos = adapter.getPositionForTag(AppSettings.LineupTab.TYPES.name());
            }

            selectPage(pos);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        AppUtils.handleIntent(this.getIntent(), this);
        AppUtils.handleIntentExtras(this.getIntent(), this);

        // The extra is removed once handled, so the drawer opens for this intent only and not
        // again on later resumes.
        if (getIntent().getBooleanExtra("show_slide_menu", false)) {
            getIntent().removeExtra("show_slide_menu");
            openDrawer(BaseActivity.DrawerSide.LEFT);
        }

        // Paired with ScheduleSharing.pause in onPause.
        ScheduleSharing.resume();
        // Takes the static pager back for this instance when it returns to the foreground, after
        // another instance may have overwritten it.
        this.pagerView = (SwipeViewPager) this.pager;
    }

    @Override
    public void onPause() {
        super.onPause();

        ScheduleSharing.pause();
    }

    @Override
    public void onDestroy() {
        // Clears the static field only if it still points at this instance's pager, so destroying
        // an older instance does not wipe the pager of a newer one.
        if (this.pagerView == this.pager) {
            this.pagerView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        // The search data string is read as an artist id. For example, "42" selects the lineup tab
        // and opens artist 42. Text such as "rock", a null data string, or an id of 0 or below
        // opens nothing.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            Long artistId;
            try {
                artistId = Long.valueOf(intent.getDataString());
            } catch (NumberFormatException notAnId) {
                // free-text searches carry no artist id
                artistId = null;
            }
            if (artistId != null && artistId > 0) {
                selectPage(adapter.getPositionForTag(AppSettings.LineupTab.LINEUP.name()));
                startActivity(ArtistDetailActivity.createIntent(this, artistId));
            }
        }

        // The base class still receives every intent, including search intents that were handled
        // above.
        super.onNewIntent(intent);
    }

    /**
     * Builds a map from each tab's configured index to its tab info, then adds the tabs in
     * ascending index order. Because a HashMap holds one value per key, a tab whose index matches
     * an earlier tab's index replaces it. For example, if LINEUP and WHATS_HOT both have index 0,
     * only WHATS_HOT is shown.
     */
    private FragmentTabAdapter createAdapter() {
        final List<FragmentTabAdapter.TabInfo> tabs = new ArrayList<FragmentTabAdapter.TabInfo>();
        final List<Long> partnersList = EventDao.getPartnerIds(DatabaseManager.getAppDatabase());

        // The same Bundle object is passed to every tab, so each fragment receives the same filter
        // id and the same hide_filter_spinner value.
        Bundle args = new Bundle();
        if(getFilterId() != -3L) {
            args.putLong("lineup_filter_id", getFilterId());
        } else {
            args.putLong("lineup_filter_id", -3L);
        }
        args.putBoolean("hide_filter_spinner", hideFilterSpinner);

        Map<Integer, FragmentTabAdapter.TabInfo> tabMap = new HashMap<Integer, FragmentTabAdapter.TabInfo>();
        if (!AppSettings.getInstance().getBoolean(AppResources.FeatureFlag.AP_REMOVE_LINEUP))
            tabMap.put(getTabIndex(AppSettings.LineupTab.LINEUP), new FragmentTabAdapter.TabInfo(LineupFragment.class, getTabTitle(AppSettings.LineupTab.LINEUP), AppSettings.LineupTab.LINEUP.name(), args));
        // The position comes from TIMES but the tag is WHEN.name(); the WHEN request in onCreate
        // finds the tab by that tag.
        tabMap.put(getTabIndex(AppSettings.LineupTab.TIMES), new FragmentTabAdapter.TabInfo(WhenFragment.class, getTabTitle(AppSettings.LineupTab.TIMES), AppSettings.LineupTab.WHEN.name(), args));
        if (!AppSettings.getInstance().getBoolean(AppResources.FeatureFlag.AP_REMOVE_WHERE))
            tabMap.put(getTabIndex(AppSettings.LineupTab.STAGES), new FragmentTabAdapter.TabInfo(WhereFragment.class, getTabTitle(AppSettings.LineupTab.STAGES), AppSettings.LineupTab.WHERE.name(), args));
        if (!AppSettings.getInstance().getBoolean(AppResources.FeatureFlag.AP_REMOVE_WHATS_HOT))
            tabMap.put(getTabIndex(AppSettings.LineupTab.WHATS_HOT), new FragmentTabAdapter.TabInfo(WhatsHotFragment.class, getTabTitle(AppSettings.LineupTab.WHATS_HOT), AppSettings.LineupTab.WHATS_HOT.name(), args));

        // My Schedule is dropped if either the intent extra or the feature flag excludes it. When
        // shown, it uses the sharing variant if GP_SHARING_SCHEDULE_ENABLED is set.
        final boolean hasMySchedule = !excludeMySchedule && !AppSettings.getInstance().getBoolean(AppResources.FeatureFlag.AP_EXCLUDE_MY_SCHEDULE_FROM_LINEUP);

        if (hasMySchedule) {
            final Class<?> mySchedule = AppSettings.getInstance().getBoolean(AppResources.FeatureFlag.GP_SHARING_SCHEDULE_ENABLED) ? ScheduleSharingFragment.class : MyScheduleFragment.class;
            tabMap.put(getTabIndex(AppSettings.LineupTab.MY_SCHEDULE), new FragmentTabAdapter.TabInfo(mySchedule, getTabTitle(AppSettings.LineupTab.MY_SCHEDULE), AppSettings.LineupTab.MY_SCHEDULE.name(), args));
        }

        // The Partners tab needs at least one partner id in the database and AP_SPONSORS_ENABLED
        // to be set.
        final boolean hasPartners = !EventDao.getPartnerIds(DatabaseManager.getAppDatabase()).isEmpty() && AppSettings.getInstance().getBoolean(AppResources.FeatureFlag.AP_SPONSORS_ENABLED);

        if (hasPartners && !partnersList.isEmpty()) {
            tabMap.put(getTabIndex(AppSettings.LineupTab.PARTNERS), new FragmentTabAdapter.TabInfo(PartnersFragment.class, getTabTitle(AppSettings.LineupTab.PARTNERS), AppSettings.LineupTab.PARTNERS.name(), args));
        }
        // Types tab is shown only when the AP_SHOW_TYPES flag is set

        if (AppSettings.getInstance().getBoolean(AppResources.FeatureFlag.AP_SHOW_TYPES)) {
            tabMap.put(getTabIndex(AppSettings.LineupTab.TYPES), new FragmentTabAdapter.TabInfo(EventTypesFragment.class, getTabTitle(AppSettings.LineupTab.TYPES), AppSettings.LineupTab.TYPES.name(), args));
        }

        // collect the tabs in index order
        for (int i : new TreeSet<>(tabMap.keySet())) {
            if(tabMap.get(i) != null) {
                tabs.add(tabMap.get(i));
            }
        }

        // With a single tab, the tab strip is hidden and only that page is shown. This relies on
        // tabLayout already being set when createAdapter runs, which happens after super.onCreate.
        if(tabs.size() == 1) {
                this.tabLayout.setVisibility(View.GONE);
            }

        return new FragmentTabAdapter(this, tabs);
    }

    private int getTabIndex(AppSettings.LineupTab lineupTab) {
        return this.lineupManager.getTabIndex(lineupTab);
    }

    private String getTabTitle(AppSettings.LineupTab lineupTab) {
        return this.lineupManager.getTabTitle(lineupTab);
    }

    /**
     * Opens a dialog that cannot be dismissed by tapping outside it. The positive button opens
     * settings, and the negative button only closes the dialog.
     */
    @Override
    public final void showFacebookLoginDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(AppResources.StringRes.facebook_login_title_dialog);
        builder.setMessage(AppResources.StringRes.facebook_login_message_dialog);
        builder.setCancelable(false);
        builder.setPositiveButton(AppResources.StringRes.facebook_login_button_dialog, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialog, final int which) {
                startActivity(SettingsActivity.createIntent(LineupTabActivity.this));
            }
        });
        builder.setNegativeButton(AppResources.StringRes.sync_cancel_button_dialog, null);
        builder.show();
    }

    @Override
    public void onClickTickets(String ticketUrl) {
        Intent ticketIntent = new Intent(this, WebActivity.class);
        ticketIntent.putExtra("webview_url", ticketUrl);
        startActivity(ticketIntent);
    }

    @Override
    public final void onArtistClicked(final long artistId, final long eventTypeId) {
        startActivity(ArtistDetailActivity.createIntent(this, artistId, eventTypeId));
    }

    @Override
    public void onClickLineup() {
        final int position = adapter.getPositionForTag(AppSettings.LineupTab.LINEUP.name());
        selectPage(position);
    }

    @Override
    public final void onGridClicked(final int dayOfWeek) {
        // Passes the current filter id along, so the grid shows the same filter as the lineup.
        startActivity(GridViewActivity.createIntent(this, dayOfWeek, getFilterId()));
    }

    /**
     * Maps TIMES to the WHEN tag and STAGES to the WHERE tag, because createAdapter tags those
     * tabs that way. The position is looked up in the adapter of the last pager stored in
     * pagerView.
     */
    public static void setCurrentTab(AppSettings.LineupTab tab) {
        final FragmentTabAdapter tabAdapter = (FragmentTabAdapter) pagerView.getAdapter();
        final String tag = tab == AppSettings.LineupTab.TIMES ? AppSettings.LineupTab.WHEN.name()
                : tab == AppSettings.LineupTab.STAGES ? AppSettings.LineupTab.WHERE.name() : tab.name();
        pagerView.setCurrentItem(tabAdapter.getPositionForTag(tag));
    }

    @Override
    public final void showTimesTab() {
        // The times tab is found by its tag, WHEN.name(), as placed in createAdapter.
        selectPage(adapter.getPositionForTag(AppSettings.LineupTab.WHEN.name()));
    }

    @Override
    public final void onEventTypeSelected(final long eventTypeId) {
        startActivity(EventTypeListActivity.createIntent(this, eventTypeId));
    }
}
