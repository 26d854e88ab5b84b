/*
 * Shows a stage's detail screen: a header with name, address and a background image fetched off
 * the main thread, an about section built from the stage description, and the stage's event
 * schedule. onAttach resolves the stage and its address before onViewCreated builds the header and
 * the about view. onViewCreated then asks ModelManager for a cached model keyed by stage and
 * filter, with this fragment as the resolver: load() queries EventDao, and store() wraps the
 * result in an EventDataSource, builds the tabs, wires the read-more behaviour and starts
 * EventLoadTask. That task builds event rows and section headers in the background and adds them
 * one at a time on the main thread. The day spinner in the options menu narrows the data source
 * and reruns the task through loadEvents().
 */
package com.bridania.master.lineup.stage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.Analytics;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.lineup.event.DaySeparatorProvider;
import com.bridania.master.lineup.event.EventDataSource;
import com.bridania.master.lineup.event.EventLoadResult;
import com.bridania.master.lineup.event.EventRowItem;
import com.bridania.master.lineup.whenwhere.ScheduleDayAdapter;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventDao;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.model.Stage;
import com.bridania.master.model.StageAddress;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.CachedModel;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.profile.ProfileWebView;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.view.SpinnerStyler;

import java.io.Closeable;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for Stage detail view.
 */
public class StageFragment extends ProfileFragment implements CachedModel.Resolver {
    /**
     * Also the key under which the schedule's scroll position is saved and restored.
     */
    final static String TAG = StageFragment.class.getSimpleName();

    /**
     * Static, so it is shared by every instance of this fragment rather than kept per screen.
     */
    protected static boolean resumed = false;
    protected Stage stage;
    protected ProgressDialog loadingDialog;
    protected EventDataSource eventAdapter;
    protected StageListener listener;
    protected boolean noDescription = true;
    /**
     * -3 when the arguments carry no filter id, and load() then reads the stage's events without a
     * filter.
     */
    protected long filterId;
    protected List<ScheduleDay> scheduleDays;
    /**
     * Kept so that loadEvents() can cancel a run still in progress before starting a new one.
     */
    protected EventLoadTask eventLoadTask;
    protected StageAddress stageInfo;
    /**
     * -1 means the short view's content height has not been reported yet; onResume resets it, and
     * the height callback in store() fills it once.
     */
    protected int shortOffset;
    protected int fullOffset;
    /**
     * Set once both heights are known, so the visibility choice in the height callback runs only
     * once per resume.
     */
    protected boolean offsetsMeasured;
    /**
     * Tracks which state the read-more toggle in onClick is in.
     */
    protected boolean showingFull;
    /**
     * Picks between the animated expand and collapse and the plain swap of the short and full web
     * views.
     */
    public boolean bioExpandEnabled;
    protected ProfileWebView fullWebView;
    protected ProfileWebView shortWebView;
    protected TextView readMoreView;
    protected HeightAnimation expandAnim;
    protected HeightAnimation collapseAnim;
    protected String readMoreLabel;
    protected String readLessLabel;
    protected int measuredHeight;
    protected TextView detailsView;
    protected View readContainer;
    /**
     * The expand and collapse animations are built on the first click that needs them, not
     * earlier.
     */
    protected boolean animationReady = false;

    /**
     * The filter id and the stage's id go into the arguments; a recreated fragment loads the stage
     * again from its id.
     */
    public static StageFragment newInstance(Stage stage, long filterId) {
        StageFragment fragment = new StageFragment();
        fragment.stage = stage;
        Bundle b = new Bundle();
        b.putLong("lineup_filter_id", filterId);
        if (stage != null) {
            b.putLong("StageId", stage.getId());
        }
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public final String getAnalyticsPrefix() {
        return "Stage";
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        this.listener = getCallback(StageListener.class);
        // A fragment restored by the system has no stage field, so the stage is read again from
        // the id that newInstance put in the arguments.
        if (stage == null && getArguments().containsKey("StageId")) {
            stage = (Stage) ModelManager.getInstance().getModel(Model.ModelType.STAGE, getArguments().getLong("StageId"), true);
        }
        if (stage != null) {
            // The address row is used for the header lines, the map coordinates and the map
            // request address.
            this.stageInfo = EventDao.getStageAddress(DatabaseManager.getAppDatabase(), stage.getId());
        } else {
            this.stageInfo = null;
        }
        final Bundle args = getArguments();
        // A missing key yields -3, the value load() and the cache key treat as unfiltered.
        filterId = BundleUtils.getValueOrDefault("lineup_filter_id", -3L, args);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The dialog stays up until EventLoadTask.onPostExecute or onDestroy dismisses it.
        this.loadingDialog = new ProgressDialog(getActivity());
        this.loadingDialog.setIndeterminate(true);
        this.loadingDialog.setCancelable(false);
        this.loadingDialog.setMessage(getString(R.string.stage_loading_events));
        this.loadingDialog.show();

        if (savedInstanceState != null) {
            // When the fragment is being restored, the dialog is dismissed right after it is
            // shown.
            loadingDialog.dismiss();
        }

        this.detailsView = (TextView) view.findViewById(R.id.prof_hdr_details);
        this.updateMinHeight();

        // Empty strings are used for the header's address and city lines when the stage has no
        // address row.
        String address = "";
        String location = "";
        if (stageInfo != null) {
            address = stageInfo.getAddressLine();
            location = stageInfo.getCityLine();
        }
        if (stage != null) {
            setHeaderDetails(stage.name, address, location);

            // The header image is fetched and decoded off the main thread; HeaderImageTask applies
            // it only if the view still exists.
            AppUtils.executeTask(new HeaderImageTask(stage.bigImageUrl), new Object[0]);
        }

        // add the "about" webview
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        LinearLayout aboutView = (LinearLayout) inflater.inflate(R.layout.profile_detail_about, null);
        AboutHolder holder = new AboutHolder(aboutView);
        String description = stage != null ? stage.description : null;

        String htmlBody;
        // A description that is null, empty or a single space counts as missing and gets the
        // placeholder text instead.
        if (description != null && !description.equals("") && !description.equals(" ")) {
            htmlBody = AppUtils.formatHtml(description.replace("<font color=\"white\">", "<font color=\"black\">"));

            StringBuilder s = new StringBuilder();
            s.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
            s.append(htmlBody);
            s.append("</div>");

            htmlBody = s.toString();

            // Both web views get the same body; whether the short or the full one is shown is
            // decided later from their reported heights.
            holder.userWebView.loadDataWithBaseURL(null, htmlBody, "text/html", "UTF-8", null);
            holder.songWebView.loadDataWithBaseURL(null, htmlBody, "text/html", "UTF-8", null);
            // This is the only place noDescription becomes false, which is what enables the
            // read-more toggle in onClick.
            noDescription = false;
        } else {
            htmlBody = getString(R.string.profile_no_description);
            holder.userWebView.loadData(htmlBody, "text/html", null);
            holder.songWebView.loadData(htmlBody, "text/html", null);
        }

        // always hide videos and social for stage
        holder.twitterContainer.setVisibility(View.GONE);
        holder.soundcloudContainer.setVisibility(View.GONE);
        holder.videoContainer.setVisibility(View.GONE);
        holder.facebookContainer.setVisibility(View.GONE);
        holder.websiteContainer.setVisibility(View.GONE);
        holder.instagramContainer.setVisibility(View.GONE);

        if (noDescription) {
            holder.emptyContainer.setVisibility(View.VISIBLE);
        }

        // Taps on the read container come back to this fragment's onClick.
        setClickListeners(this, aboutView, new int[] { R.id.artist_detail_about_read_container });

        addAboutView(aboutView);
        aboutView.invalidate();

        if (stage != null) {
            Analytics.trackScreenDetail(getActivity(), getString(R.string.analytics_screen_stage_detail), stage.name);
            // The cache key includes the filter, so filtered and unfiltered event lists are cached
            // apart. For example, stage 12 with filter 5 gives "Stage12_5".
            if(filterId == -3L){
                ModelManager.getInstance().requestModel("Stage" + stage.getId(), this);
            } else {
                ModelManager.getInstance().requestModel("Stage" + stage.getId() + "_" + filterId, this);
            }
        }
    }

    @Override
    public void onPause() {
        // The data source is closed here, and store() opens a new one when events arrive again.
        if (this.eventAdapter != null) this.eventAdapter.close();

        resumed = false;
        super.onPause();
        // The saved scroll position is restored by EventLoadTask.onPostExecute, and onDestroy
        // resets it to 0 so the next visit starts at the top.
        int scrollPos = scheduleContainer.getScrollY();
        AppSettings.getInstance().saveListPosition(scrollPos, TAG);
    }

    @Override
    public void onResume() {
        super.onResume();

        resumed = true;
        // Resetting the offsets to -1 makes the height callback measure both web views again and
        // redo the visibility choice.
        shortOffset = -1;
        fullOffset = -1;
        offsetsMeasured = false;

        if (detailsView != null) {
            detailsView.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        AppSettings.getInstance().saveListPosition(0, TAG);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // enables or disables map button
        try {
            boolean hasMap = stage.resolveCoordinates(stageInfo).hasCoordinates();
            boolean hasProFestMap = false;

            // The map button appears only if the stage resolves to coordinates and at least one
            // stored map configuration has the ProFest type.
            if (hasMap) {
                List<MapConfiguration> mapList = MapConfiguration.store.getAll();

                for (MapConfiguration mapRecord : mapList) {
                    if (MapConfiguration.MapType.fromValue(mapRecord.type) == MapConfiguration.MapType.ProFest) {
                        hasProFestMap = true;
                        break;
                    }
                }
            }

            if (hasMap && hasProFestMap) {
                inflater.inflate(R.menu.poi_detail_menu, menu);
            }
        } catch (Exception e) {
            Log.e(TAG, "NPE at setupMapOptions", e);
        }

        inflater.inflate(R.menu.spinner_menu, menu);

        if (stage != null) {
            scheduleDays = ScheduleDay.getForStage(stage.getId());
        } else {
            scheduleDays = null;
        }

        final ScheduleDayAdapter adapter = new ScheduleDayAdapter(getActivity(), scheduleDays);

        // Exactly one day gives no "all" entry; a null list or any other size adds it, and
        // ScheduleSpinnerListener then treats position 0 as that entry.
        if (adapter.days != null && adapter.days.size() == 1) {
            adapter.showAllOption = false;
        } else {
            adapter.showAllOption = true;
        }

        MenuItem spinnerButton = menu.findItem(R.id.menu_spinner);
        final Spinner spinner = (Spinner) MenuItemCompat.getActionView(spinnerButton);
        SpinnerStyler.style(spinner, getResources());

        spinner.setAdapter(adapter);

        // The listener is attached in a posted runnable, after the adapter is set; it depends on
        // stage and eventAdapter, which onAttach and store() provide.
        spinner.post(new Runnable() {
            @Override
            public void run() {
                spinner.setOnItemSelectedListener(new ScheduleSpinnerListener(StageFragment.this, adapter));
            }
        });
    }

    protected final void loadEvents() {
        // Cancelling the running task makes its isCancelled() check true, so it stops before
        // adding further rows while the new task clears the container and starts again.
        if (eventLoadTask != null) {
            eventLoadTask.cancel(true);
        }

        eventLoadTask = new EventLoadTask();

        AppUtils.executeTask(eventLoadTask, new Object[] { });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean result;
        if (item.getItemId() == R.id.menu_map) {
            onClickMap();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public final boolean isLikeable() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the read container is handled here, and only when a description exists; every other
        // view goes to the base class.
        if (v.getId() == R.id.artist_detail_about_read_container) {
            if (!noDescription) {
                // Without the expand feature, a tap swaps which of the short and full web views is
                // visible.
                if (!this.bioExpandEnabled) {
                    if (this.showingFull) {
                        shortWebView.setVisibility(View.VISIBLE);
                        fullWebView.setVisibility(View.GONE);
                        this.readMoreView.setText(this.readLessLabel);
                        this.showingFull = false;
                    } else {
                        fullWebView.setVisibility(View.VISIBLE);
                        shortWebView.setVisibility(View.GONE);
                        this.readMoreView.setText(this.readMoreLabel);
                        this.showingFull = true;
                    }
                } else {
                    // measure(0, 0) measures with no size limit, so measuredHeight is the short
                    // view's full content height; expand grows to that height and collapse shrinks
                    // to a fixed 300, each over 500 ms.
                    if (!this.animationReady) {
                        shortWebView.measure(0, 0);

                        this.measuredHeight = shortWebView.getMeasuredHeight();

                        this.expandAnim = new HeightAnimation(shortWebView, measuredHeight, true);
                        this.collapseAnim = new HeightAnimation(shortWebView, 300, false);

                        this.expandAnim.setDuration(500L);
                        this.collapseAnim.setDuration(500L);

                        this.expandAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                        this.collapseAnim.setInterpolator(new AccelerateDecelerateInterpolator());

                        this.animationReady = true;
                    }

                    if (this.showingFull) {
                        shortWebView.startAnimation(this.expandAnim);
                        this.readMoreView.setText(this.readLessLabel);
                        new StringBuilder("is set: ").append(this.animationReady);
                        this.showingFull = false;
                    } else {
                        shortWebView.startAnimation(this.collapseAnim);
                        this.readMoreView.setText(this.readMoreLabel);
                        new StringBuilder("is set: ").append(this.animationReady);
                        this.showingFull = true;
                    }
                }
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onClickMap() {
        String address = "";

        // The map address joins the address and city lines, for example "1 Main St, Springfield";
        // with no address row it stays empty.
        if (stageInfo != null) {
            address = stageInfo.getAddressLine() + ", " + stageInfo.getCityLine();
        }

        if (stage != null) {
            // The host activity handles the map request; nothing is sent when the stage is null.
            this.listener.onMapRequested(stage.name, address, stage.resolveCoordinates(stageInfo));
        }
    }

    @Override
    public final CachedModel load() {
        // Called through resolve() when the cache has no model for the requested key.
        final CachedModel stageEvents;
        final Database db = DatabaseManager.getAppDatabase();

        if (stage != null) {
            final List<Event> events;
            // -3 reads every event of the stage; any other value also filters by that id.
            if (filterId == -3L) {
                events = EventDao.getEventsForStage(db, stage.getId());
            } else {
                events = EventDao.getEventsForStageAndFilter(db, stage.getId(), filterId);
            }
            stageEvents = EventLoadResult.create(events, db);

        } else {
            // Without a stage, a result is still created, with null passed as the event list.
            stageEvents = EventLoadResult.create(null, db);
        }
        return stageEvents;
    }

    @Override
    public final CachedModel resolve(final CachedModel model) {
        // A cache miss loads from the database; a cached model is returned as it is.
        if (model == null) {
            return load();
        } else {
            return model;
        }
    }

    @Override
    public final void store(final CachedModel model) {
        // Nothing is done if the fragment is no longer attached to an activity.
        if (getActivity() != null) {
            final EventLoadResult result = (EventLoadResult) model;

        // The previous data source is closed before it is replaced, so only one stays open.
        if (this.eventAdapter != null) this.eventAdapter.close();
        this.eventAdapter = new EventDataSource(result);

        this.eventAdapter.notifyDataSetChanged();

        this.eventAdapter.open();

        if (this.stage != null) {
            // The schedule tab is always present; the about tab needs a non-empty description, and
            // the share tab needs the share setting. sortItems orders them by the saved sort order
            // for each tab type.
            List<SortItem> altSortItems = new ArrayList<SortItem>();

            altSortItems.add(new SortItem(this.scheduleLabel, getSortOrder(AppSettings.ProfileTabType.SCHEDULE)));

            if (this.stage.description != null && !this.stage.description.equalsIgnoreCase("")) {
                String aboutString = getResources().getString(R.string.stage_about);
                altSortItems.add(new SortItem(aboutString, getSortOrder(AppSettings.ProfileTabType.ABOUT)));
            }

            if (AppSettings.getInstance().getBoolean(R.bool.AP_PROFILE_SHARE_ENABLED)) {
                altSortItems.add(new SortItem(this.shareLabel, getSortOrder(AppSettings.ProfileTabType.SHARE)));
            }

            sortItems(altSortItems);

            ArrayList<String> tabStrings = new ArrayList<String>();
            for (SortItem item : altSortItems) {
                tabStrings.add(item.title);
            }

            populateTabs(tabStrings);
        }

        // The tab opened first comes from a string resource.
        showTab(getString(R.string.stage_detail_opening_tab));
        this.readMoreLabel = getString(R.string.artist_read_more);
        this.readLessLabel = getString(R.string.artist_read_less);
        this.bioExpandEnabled = AppSettings.getInstance().getBoolean(R.bool.GP_PROFILE_BIO_EXPANDED_ENABLED);
        this.shortWebView = (ProfileWebView) getView().findViewById(R.id.artist_detail_about_webview_s);
        this.fullWebView = (ProfileWebView) getView().findViewById(R.id.artist_detail_about_webview_u);
        this.readMoreView = (TextView) getView().findViewById(R.id.artist_detail_about_read_more);
        this.readContainer = getView().findViewById(R.id.artist_detail_about_read_container);

        // Each web view reports its height once after each reset. When both are known, a short
        // height equal to or below the full one (for example 300 against 500) shows only the short
        // view, hides read-more and makes the container unclickable. A greater short height leaves
        // the choice to bioExpandEnabled.
        final ProfileWebView.HeightCallback callback = new ProfileWebView.HeightCallback() {
            @Override
            public void onContentHeightChanged(View view, int height) {
                if (view == shortWebView && shortOffset == -1) {
                    shortOffset = height;
                }

                if (view == fullWebView && fullOffset == -1) {
                    fullOffset = height;
                }

                if (shortOffset != -1 && fullOffset != -1 && !offsetsMeasured) {
                    offsetsMeasured = true;
                    if (shortOffset <= fullOffset) {
                        shortWebView.setVisibility(View.VISIBLE);
                        fullWebView.setVisibility(View.GONE);
                        readMoreView.setVisibility(View.GONE);
                        readContainer.setClickable(false);
                    } else {
                        if (bioExpandEnabled) {
                            showingFull = false;
                            shortWebView.setVisibility(View.VISIBLE);
                            fullWebView.setVisibility(View.GONE);
                        } else {
                            shortWebView.setVisibility(View.GONE);
                            fullWebView.setVisibility(View.VISIBLE);
                            showingFull = true;
                        }
                    }
                }
            }
        };

        // One callback serves both views, and it tells them apart by identity.
        this.shortWebView.setCallback(callback);
        this.fullWebView.setCallback(callback);

        // This is the state until the heights arrive; in the non-expand mode both views start out
        // visible.
        if (bioExpandEnabled) {
            this.showingFull = false;
            this.readMoreView.setText(this.readLessLabel);
        } else {
            this.shortWebView.setVisibility(View.VISIBLE);
            this.fullWebView.setVisibility(View.VISIBLE);
            this.readMoreView.setText(this.readMoreLabel);
            this.showingFull = true;
        }

        // The schedule is filled from the data source that was just opened.
        loadEvents();
        }
    }

    /**
     * Implemented by the host activity, which onAttach obtains through getCallback.
     */
    public interface StageListener {
        void onEventSelected(long eventId, long scheduleId);
        void onMapRequested(String stageName, String address, Stage.Coordinates c);

        void onClickTickets(String url);
    }

    @Override
    public final String getShareUrl() {
        // Fields are joined as key:value pairs with "$,$" between them and then URL-encoded. For
        // example, app 7, name "Main" and id 12 give
        // "AppId:7$,$type:stage$,$title:Main$,$StageId:12", followed by the image, latitude and
        // longitude parts. The result is null when there is no stage.
        String result = null;
        if (this.stage != null) {
            final Stage s = this.stage;
            String appId = String.valueOf(AppSettings.getInstance().getAppId());
            String name = s.name;
            String id = String.valueOf(s.getId());
            String lat = String.valueOf(s.latitude);
            String lng = String.valueOf(s.longitude);
            String imgUrl = s.bigImageUrl;

            result = "";

            if (appId != null && !"".equalsIgnoreCase(appId)) {
                result += "AppId:" + appId + "$,$";
            }

            if (!"".equalsIgnoreCase("stage")) {
                result += "type:stage$,$";
            }

            if (name != null && !"".equalsIgnoreCase(name)) {
                result += "title:" + name + "$,$";
            }

            if (id != null && !"".equalsIgnoreCase(id)) {
                result += "StageId:" + id;
            }

            if (imgUrl != null && !"".equalsIgnoreCase(imgUrl)) {
                result += "$,$image:" + imgUrl;
            }

            if (lat != null && !"".equalsIgnoreCase(lat)) {
                result += "$,$Lat:" + lat;
            }

            if (lng != null && !"".equalsIgnoreCase(lng)) {
                result += "$,$Lng:" + lng;
            }

            result = urlEncode(result);
        }

        return result;
    }

    @Override
    public final String getShareText(int flag) {
        if (this.stage != null) {
            return buildShareMessage(this.stage, flag);
        }
        return null;
    }

    public final boolean isFeatureEnabled() {
        return false;
    }

    @Override
    public void onClickShareFacebook() {
        // Each share handler runs the base share first and then records an analytics event
        // labelled with the stage name.
        super.onClickShareFacebook();

        Analytics.trackEventWithLabel(getActivity(),
                getString(R.string.analytics_category_stage_sharing),
                getString(R.string.analytics_action_share_with_facebook),
                stage.name);
    }

    @Override
    public void onClickShareTwitter() {
        super.onClickShareTwitter();

        Analytics.trackEventWithLabel(getActivity(),
                getString(R.string.analytics_category_stage_sharing),
                getString(R.string.analytics_action_share_with_twitter),
                stage.name);
    }

    @Override
    public void onClickShareEmail() {
        super.onClickShareEmail();

        Analytics.trackEventWithLabel(getActivity(),
                getString(R.string.analytics_category_stage_sharing),
                getString(R.string.analytics_action_share_with_email),
                stage.name);
    }

    @Override
    public void onClickShareSMS() {
        super.onClickShareSMS();

        Analytics.trackEventWithLabel(getActivity(),
                getString(R.string.analytics_category_stage_sharing),
                getString(R.string.analytics_action_share_with_sms),
                stage.name);
    }


    /**
     * Builds the schedule on a background thread and adds each view on the main thread through
     * publishProgress. A cancelled run skips onPostExecute, so the scroll restore and the dialog
     * dismiss are left to the task that replaced it.
     */
    public final class EventLoadTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected final void onPreExecute() {
            super.onPreExecute();

            // The container is cleared first, so a reload after a spinner pick does not append
            // rows to the old ones.
            scheduleContainer.removeAllViews();
        }

        @Override
        protected final Object doInBackground(Object... params) {
            if (getActivity() != null) {
                DaySeparatorProvider dsp = new DaySeparatorProvider(getActivity());
                EventRowItem eri = new EventRowItem(getActivity());
                // The event count is read once, before the loop starts.
                int count = eventAdapter.result.events.size();
                Event lastEvent = null;
                int i = 0;
                while (i < count) {
                    Event nextEvent = eventAdapter.getEvent(i);
                    View view = eventAdapter.getView(i, null, scheduleContainer);
                    // The row's item id is stored as the schedule id, which the click handler
                    // turns into an event id with a database lookup.
                    view.setTag(eventAdapter.getItemId(i));
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            long scheduleId = (Long) v.getTag();
                            long eventId = EventDao.getEventIdForSchedule(DatabaseManager.getAppDatabase(), scheduleId);

                            listener.onEventSelected(eventId, scheduleId);
                        }
                    });

                    // For each event, a day separator comes first when the day changes, then an
                    // EventRowItem header if that also starts a new section, and then the row
                    // itself.
                    if (dsp.isNewSection(lastEvent, nextEvent)) {
                        publishProgress(dsp.getSectionView(nextEvent, (View) null));

                        if (eri.isNewSection(lastEvent, nextEvent)) {
                            publishProgress(eri.getSectionView(nextEvent, (View)null));
                        }
                    } else if (eri.isNewSection(lastEvent, nextEvent)) {
                        publishProgress(eri.getSectionView(nextEvent, (View)null));
                    }

                    lastEvent = nextEvent;
                    // Cancellation is checked after the headers are published and before the row,
                    // so a cancelled run can leave headers with no row under them.
                    if (isCancelled()) {
                        return null;
                    }
                    publishProgress(view);

                    i++;
                }
            }
            return null;
        }

        @Override
        protected final void onProgressUpdate(Object... values) {
            // Only View values are added to the schedule container.
            if (values[0] instanceof View) {
                addScheduleView((View) values[0]);
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            // This restores the position saved in onPause; onDestroy sets it back to 0.
            int scrollPos = AppSettings.getInstance().getListPosition(TAG);
            scheduleContainer.scrollTo(0, scrollPos);

            loadingDialog.dismiss();
        }
    }

    /**
     * Task that gets the header image, applying styles if applicable
     */
    protected final class HeaderImageTask extends AsyncTask {
        protected String imageUrl;
        protected boolean showImage = true;

        private Bitmap loadBitmap() {
            Bitmap bmp = null;
            // A null URL gives no bitmap. A blank URL clears showImage, so the image stays hidden
            // even if a stream still opens and decodes.
            if (imageUrl != null) {
                if (imageUrl.equalsIgnoreCase("") || imageUrl.equalsIgnoreCase(" ")) {
                    showImage = false;
                }

                InputStream is = AppUtils.openStream(imageUrl);
                try {
                    bmp = AppUtils.decodeBitmap(is);
                } finally {
                    // The stream is closed in the finally block, so it is closed even when
                    // decoding throws.
                    AppUtils.closeQuietly((Closeable) is);
                }
            }

            return bmp;
        }

        public HeaderImageTask(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected final Object doInBackground(Object... params) {
            return loadBitmap();
        }

        @Override
        protected final void onPostExecute(Object result) {
            Bitmap bmp = (Bitmap) result;
            super.onPostExecute(bmp);

            View rootView = getView();
            //rootView may be null if the fragment has been paused or destroyed
            if (rootView != null) {
                ImageView background = (ImageView) rootView.findViewById(R.id.prof_hdr_image_bg);
                // The image is applied only when showImage holds, a bitmap was decoded and the
                // background view exists; the cleared background color and the center crop are set
                // before the bitmap.
                if (showImage && bmp != null && background != null) {
                    background.setBackgroundColor(getResources().getColor(R.color.transparent));
                    background.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    background.setImageBitmap(bmp);
                }
            }
        }
    }
}
