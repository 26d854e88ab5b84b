/*
 * Shows lineup events as a list split into sections, with a day spinner in the action bar once any
 * section exists, and a search box over the loaded events. load() queries events either for all
 * time or for the one selected day when schedule days are enabled, optionally limited to a filter
 * id. store() turns the result into a CompositeListAdapter through buildSections, which also
 * records where each section starts. Those positions drive the spinner both ways: picking a day
 * scrolls to its section or reloads that day, and scrolling moves the spinner without
 * re-triggering the jump. Search filters the latest loaded events on a background task, and typing
 * is debounced through lastQueryTime and searchPending.
 */
package com.bridania.master.lineup.whenwhere;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.CompositeListAdapter;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.lineup.event.DaySeparatorProvider;
import com.bridania.master.lineup.event.EventDataSource;
import com.bridania.master.lineup.event.EventLoadResult;
import com.bridania.master.lineup.event.EventRowItem;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventDao;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.view.SpinnerStyler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WhenFragment extends BaseWhenWhereFragment {

    private static final String WHEN_TAG = WhenFragment.class.getSimpleName();

    /**
     * Taken from the lineup_filter_id argument in onViewCreated. The -3 default selects the
     * unfiltered queries and the key "When".
     */
    protected long filterId;
    /**
     * Set by buildSections when it finds at least one section start; the day spinner menu is
     * inflated only when this is true.
     */
    protected boolean hasTimeSlots = false;
    /**
     * Read once when the fragment is created. When true, choosing a day reloads events for that
     * day; when false, it scrolls to the day's section within one list.
     */
    protected boolean useScheduleDays = AppSettings.getInstance().isScheduleDaysEnabled();

    protected CompositeListAdapter<Event> eventAdapter;

    protected List<ScheduleDay> scheduleDays;
    /**
     * Holds the list positions where each spinner entry's section begins, so index i matches
     * spinner position i; every buildSections call rebuilds it.
     */
    protected List<Integer> sectionPositions = new ArrayList<>();
    protected ScheduleDayAdapter scheduleDayAdapter;
    /**
     * Cleared after the first user selection, so later loads stop jumping to today.
     */
    private boolean showTodayOnLoad = AppSettings.getInstance().getBoolean(AppResources.FeatureFlag.AP_TIMES_SHOW_TODAY);
    /**
     * Time of the last load or keystroke, read by the search debounce.
     */
    private long lastQueryTime;
    /**
     * True while a keystroke's search may still be deferred; lets a delayed run see whether newer
     * typing has happened.
     */
    private boolean searchPending;
    /**
     * The events that search runs over. store sets them, and selectPosition replaces them when it
     * reloads a day, so searches then cover only the shown day.
     */
    private List<Event> searchEvents;

    /**
     * Saved when the options menu is destroyed and restored when the menu is rebuilt.
     */
    private Parcelable spinnerState;

    /**
     * Created once and reused across menu rebuilds; setSpinnerPosition detaches it and re-attaches
     * it.
     */
    private AdapterView.OnItemSelectedListener itemSelectedListener;
    Spinner whenSpinner;


    public WhenFragment() {}

    /**
     * The hide_grid_btn argument suppresses the grid menu item that the base class would otherwise
     * add.
     */
    public static WhenFragment newInstance(long filterId) {

        WhenFragment f = new WhenFragment();

        Bundle args = new Bundle();
        args.putLong("lineup_filter_id", filterId);
        args.putBoolean("hide_grid_btn", true);

        f.setArguments(args);

        return f;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Bundle args = getArguments();
        // Must be set before super.onViewCreated, which requests the model under getFragmentKey().
        filterId = BundleUtils.getValueOrDefault("lineup_filter_id", -3L, args);
        scheduleDays = filterId == -3 ? ScheduleDay.getAll() : ScheduleDay.getForFilter(filterId);

        super.onViewCreated(view, savedInstanceState);

        if (!dataLoaded) {
            progressBar.setVisibility(View.VISIBLE);
        }

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Only runs in single-list mode, where days are sections of one list; with
                // schedule days, each day is its own load.
                if (!useScheduleDays && isSpinnerReady()) {

                    for (int i=0; i < sectionPositions.size(); i++) {

                        int startItem = sectionPositions.get(i);
                        // The last section runs up to totalItemCount-1. For example, with
                        // sectionPositions [0, 5, 12] and firstVisibleItem 7, the loop stops at i
                        // = 1, because 5 <= 7 < 12.
                        int stopItem = sectionPositions.size() > i+1 ? sectionPositions.get(i+1) : totalItemCount-1;

                        if (firstVisibleItem >= startItem && firstVisibleItem < stopItem) {

                            if (whenSpinner.getSelectedItemPosition() != i) {

                                // Passing false detaches the item listener during the change, so
                                // scrolling updates the spinner without selectPosition jumping the
                                // list back to the section start.
                                setSpinnerPosition(i, false);
                            }

                            break;
                        }
                    }
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

        if (whenSpinner != null) {
            //There could be a case where the saved selector index is out of sync with
            //the saved selector position. So lets check if the the selected item position and saved position are different.
            //if so at them
            int selectorPosition = AppSettings.getInstance().getSelectedDayPosition();
            if (selectorPosition != whenSpinner.getSelectedItemPosition()) whenSpinner.setSelection(selectorPosition);
            AppSettings.getInstance().commitDaySelection();
        }

        if (eventAdapter != null) {
            eventAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // hasTimeSlots is false until buildSections finds a section; buildSections then
        // invalidates the menu, so this method runs again and adds the spinner.
        if(hasTimeSlots) {

            inflater.inflate(AppResources.MenuIds.when_menu, menu);

            MenuItem menuItem;
            try {
                menuItem = menu.findItem(AppResources.IdRes.when_spinner);
            } catch (NoSuchFieldError noSuchFieldError) {
                noSuchFieldError.printStackTrace();
                return;
            }

            whenSpinner = (Spinner) MenuItemCompat.getActionView(menuItem);

            SpinnerStyler.style(whenSpinner, getResources());

            scheduleDayAdapter = new ScheduleDayAdapter(getActivity(), scheduleDays);
            whenSpinner.setAdapter(scheduleDayAdapter);

            if (itemSelectedListener == null) {

                itemSelectedListener = new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        selectPosition(i);

                        scheduleDayAdapter.selectedPosition = i;

                        // Disable "show today on load"
                        showTodayOnLoad = false;

                        AppSettings.getInstance().commitDaySelection();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {}
                };
            }

            // Restores the state saved in onDestroyOptionsMenu before the listener is attached.
            if (spinnerState != null) {
                whenSpinner.onRestoreInstanceState(spinnerState);
            }

            // The listener is attached only inside this posted runnable, after the adapter and the
            // restored state are in place.
            whenSpinner.post(new Runnable() {
                @Override
                public void run() {
                    whenSpinner.setOnItemSelectedListener(itemSelectedListener);

                    int savedPosition = AppSettings.getInstance().getSelectedDayPosition();
                    // With the listener now attached, selecting the saved position goes through
                    // selectPosition, which scrolls to that day or reloads it.
                    if (savedPosition != whenSpinner.getSelectedItemPosition()) whenSpinner.setSelection(savedPosition);

                    scheduleDayAdapter.selectedPosition = savedPosition;

                    // isFirstAction true keeps the listener attached, so the jump to today also
                    // runs selectPosition.
                    if (showTodayOnLoad && isSpinnerReady()) {

                        Calendar now = TimeUtils.getFestivalCalendar();
                        setSpinnerPosition(scheduleDayAdapter.getPositionForDate(now), true);
                    }

                    if (AppSettings.getInstance().isScheduleDaysEnabled() && AppSettings.getInstance().shouldOpenDaySpinner()) {

                        // Opens the day dropdown when the setting asks for it.
                        whenSpinner.performClick();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyOptionsMenu() {
        if(whenSpinner != null) {
            spinnerState = whenSpinner.onSaveInstanceState();
        }
        super.onDestroyOptionsMenu();
    }

    @Override
    public final String getFragmentKey() {

        // For example, filterId 7 gives "When_7" and -3 gives "When".
        String ret = "When_";

        if (filterId == -3) {
            ret = "When";
        } else {
            ret += filterId;
        }

        return ret;
    }

    @Override
    public final com.bridania.master.modelcore.cache.CachedModel load() {

        Database database = DatabaseManager.getAppDatabase();

        List<Event> events;
        List<ScheduleDay> days = new ArrayList<>();

        // At most one day is added, so days.get(0) and the last element are the same day. That is
        // the spinner adapter's selected day once the adapter exists, otherwise the first schedule
        // day.
        if (useScheduleDays) {

            if (scheduleDayAdapter != null) {

                days.add(scheduleDayAdapter.getSelectedDay());
            } else if (scheduleDays.size() > 0){
                days.add(scheduleDays.get(0));
            }
        }

        // One of four queries runs: with or without the filter id, and either bounded by the day's
        // start and end times or unbounded.
        if (filterId != -3) {

            if (days.size() > 0) {

                events = EventDao.getEventsForTypeBetween(database, days.get(0).startTime, days.get(days.size()-1).endTime, filterId);
            } else {

                events = EventDao.getEventsForType(database, filterId);
            }
        } else {

            if (days.size() > 0) {

                events = EventDao.getEventsBetween(database, days.get(0).startTime, days.get(days.size() - 1).endTime);
            } else {

                events = EventDao.getAllEvents(database);
            }
        }

        return EventLoadResult.create(events, database);
    }

    @Override
    public final void store(com.bridania.master.modelcore.cache.CachedModel model) {
        // An IllegalStateException from fragment calls is caught and printed rather than
        // propagated out of store.
        try {
            // Without an activity, the result is dropped.
            if (getActivity() != null) {

                progressBar.setVisibility(View.GONE);
                dataLoaded = true;

                // The adapter is built only on the first store or when no adapter is set; later
                // stores just refresh the existing one.
                if (eventAdapter == null || getListAdapter() == null) {
                    buildSections(model);

                    if (!hasTimeSlots) {
                        getActivity().supportInvalidateOptionsMenu();
                    } else {
                        if (showTodayOnLoad && isSpinnerReady()) {
                            // Posted so the list has taken the new adapter before the spinner
                            // jumps to today's section.
                            getListView().post(new Runnable() {
                                @Override
                                public void run() {
                                    Calendar now = TimeUtils.getFestivalCalendar();
                                    setSpinnerPosition(scheduleDayAdapter.getPositionForDate(now), true);
                                }
                            });
                        }
                    }
                } else {
                    eventAdapter.notifyDataSetChanged();
                }

                // Starts the debounce window at load time, so a keystroke within 500 ms of a load
                // is deferred.
                lastQueryTime = System.currentTimeMillis();

                final List<Event> events = ((EventLoadResult)model).events;
                searchEvents = events;
                final SearchView finalSearchView = this.searchView;
                // The search view is shown only when there are events; with none, the empty layout
                // is shown instead.
                if (events.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    finalSearchView.setVisibility(View.VISIBLE);
                }

                // The listener is replaced on every store and always searches the current
                // searchEvents.
                finalSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(final String query) {

                        // Each keystroke gets its own handler and its own runnable, which carries
                        // that keystroke's query.
                        final Handler handler = new Handler();

                        final Runnable searchRunnable = new Runnable() {

                            @Override
                            public void run() {

                                // A deferred run searches only if 750 ms have passed since the
                                // last keystroke; otherwise it stops and leaves the decision to a
                                // newer keystroke's runnable. Example: keystrokes at 200 and 400
                                // ms, each within 500 ms of the one before, are posted for 950 and
                                // 1150 ms. At 950, only 550 ms have passed since 400, so that run
                                // stops. At 1150, 750 ms have passed, so searchPending is cleared
                                // and the run reposts itself to search with the 400 ms query.
                                if (searchPending) {

                                    if (System.currentTimeMillis() - lastQueryTime < 750) {

                                        return;
                                    }

                                    searchPending = false;

                                    handler.post(this);
                                    return;
                                }
                                // The fragment may have been detached while the search waited.
                                if (getActivity() == null) {
                                    return;
                                }
                                //Remove the sponsor header while searching and add it back
                                //when the query is empty.
                                if (sponsorBannerView != null && getListView().getHeaderViewsCount() > 0 && !query.isEmpty()) {
                                    getListView().removeHeaderView(sponsorBannerView);
                                }

                                if (sponsorBannerView != null && getListView().getHeaderViewsCount() == 0 && query.isEmpty()) {
                                    addSponsorHeader();
                                }

                                // Searches the events of the latest load; the database is not
                                // queried again.
                                new EventSearchTask(new EventSearchTask.SearchResultCallback() {

                                    @Override
                                    public void onSearchResult(EventLoadResult result) {

                                        buildSections(result);
                                        emptyLayout.setVisibility(View.GONE);
                                    }
                                }, query, searchEvents).execute();
                            }
                        };

                        // Marks a search as owed, so runnables posted for earlier keystrokes drop
                        // out while typing continues.
                        searchPending = true;

                        // Typing within 500 ms of the last keystroke or load is deferred by 750
                        // ms; slower typing searches at once.
                        if (System.currentTimeMillis() - lastQueryTime < 500) {

                            handler.postDelayed(searchRunnable, 750);
                        } else {

                            //Remove the sponsor header while searching and add it back
                            //when the query is empty.
                            if (sponsorBannerView != null && getListView().getHeaderViewsCount() > 0 && !query.isEmpty()) {
                                getListView().removeHeaderView(sponsorBannerView);
                            }

                            if (sponsorBannerView != null && getListView().getHeaderViewsCount() == 0 && query.isEmpty()) {
                                addSponsorHeader();
                            }

                            new EventSearchTask(new EventSearchTask.SearchResultCallback() {

                                @Override
                                public void onSearchResult(EventLoadResult result) {

                                    buildSections(result);
                                    emptyLayout.setVisibility(View.GONE);
                                }
                            }, query, searchEvents).execute();
                        }

                        // Every keystroke restarts the window, including one that searched
                        // immediately.
                        lastQueryTime = System.currentTimeMillis();

                        // Returning false leaves SearchView's default handling in place.
                        return false;
                    }
                });
            }
        } catch(IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter from the model and rescans it for section starts. It is used for loads,
     * day reloads and search results alike, so each call replaces the list adapter and may change
     * hasTimeSlots.
     */
    final void buildSections(final com.bridania.master.modelcore.cache.CachedModel model) {

        if (model != null && getActivity() != null) {

            EventLoadResult loadResult = (EventLoadResult) model;

            EventDataSource dataSource = new EventDataSource(loadResult);

            List binders = new ArrayList<>();

            // Two binders, a day separator provider and an event row, are handed to the adapter
            // together with the data source.
            binders.add(new DaySeparatorProvider(getActivity()));
            binders.add(new EventRowItem(getActivity()));

            eventAdapter = new CompositeListAdapter<>(dataSource, binders);

            sectionPositions.clear();

            int start = 0;
            int sectionOffset = 0;

            // If there is a Sponsor header, always set the first section start position to 0
            if (getSponsorHeaderCount() > 0) {

                sectionPositions.add(0);

                // Increase the rest of the section start positions by 1
                sectionOffset = 1;

                // When checking for day separators, skip the sponsor header
                start = 2;
            }

            // A position whose item and following item are both null is recorded as a section
            // start, plus the offset. For example, with a sponsor header, a null pair found at
            // adapter position 4 is stored as 5.
            for(int i = start; i < eventAdapter.getCount(); i++) {

                Event timeEvent = eventAdapter.getItem(i);
                Event next = eventAdapter.getItem(i+1);

                if (timeEvent == null) {

                    if(timeEvent == null && next == null) {

                        sectionPositions.add(i + sectionOffset);
                    }
                }
            }

            // Decides whether onCreateOptionsMenu adds the spinner; the menu is invalidated right
            // after so it is rebuilt.
            hasTimeSlots = !sectionPositions.isEmpty();

            getActivity().supportInvalidateOptionsMenu();

            setListAdapter(eventAdapter);

        }
    }

    /**
     * Handles a spinner choice. With schedule days, the events for the chosen day are reloaded on
     * the calling thread and become the new search set; otherwise the list scrolls to that
     * section's start. In single-list mode, positions beyond the recorded sections do not scroll,
     * but they are still saved.
     */
    public final void selectPosition(int selectedPosition) {

        if (useScheduleDays) {

            // Set before load(), which asks this adapter for its selected day.
            scheduleDayAdapter.selectedPosition = selectedPosition;

            EventLoadResult dayResult = (EventLoadResult) load();
            searchEvents = dayResult.events;
            buildSections(dayResult);

        } else if (selectedPosition < sectionPositions.size()) {

            getListView().setSelection(sectionPositions.get(selectedPosition));
        }

        AppSettings.getInstance().setSelectedDayPosition(selectedPosition);
    }

    /**
     * isFirstAction true keeps the listener attached, so the selection flows through
     * selectPosition. false detaches it, so only the spinner, its adapter and the saved position
     * change. Requires whenSpinner and scheduleDayAdapter to exist.
     */
    public final void setSpinnerPosition(int position, boolean isFirstAction) {

        if (!isFirstAction) {

            whenSpinner.setOnItemSelectedListener(null);
        }

        whenSpinner.setSelection(position);

        if (!isFirstAction) {

            // Re-attached on a later message, so the listener is absent while this selection
            // change is handled.
            whenSpinner.post(new Runnable() {
                @Override
                public void run() {

                    whenSpinner.setOnItemSelectedListener(itemSelectedListener);
                }
            });
        }

        scheduleDayAdapter.selectedPosition = position;

        AppSettings.getInstance().setSelectedDayPosition(position);
    }

    public final boolean isSpinnerReady() {

        return whenSpinner != null;
    }

    /**
     * Filters a given event list by name off the UI thread and hands the result back on the UI
     * thread through the callback. It does not query events again; it only builds the result with
     * the app database.
     */
    public static final class EventSearchTask extends AsyncTask {

        private String query;
        private List<Event> events;
        private SearchResultCallback callback;

        public EventSearchTask(SearchResultCallback callback, String searchQuery, List<Event> events) {

            this.callback = callback;
            this.query = searchQuery;
            this.events = events;
        }

        @Override
        protected Object doInBackground(Object[] params) {

            List<Event> searchResultEvents = new ArrayList<>();

            for (Event event : events) {

                // Case-insensitive substring match. An empty query matches every event, which
                // restores the full list when the search box is cleared.
                if (event.getName().toLowerCase().contains(this.query.toLowerCase())) {

                    searchResultEvents.add(event);
                }
            }

            return EventLoadResult.create(
                    searchResultEvents,
                    DatabaseManager.getAppDatabase());
        }

        @Override
        protected void onPostExecute(Object result) {

            EventLoadResult eventResult = (EventLoadResult) result;

            // A null callback drops the result.
            if (this.callback != null) {

                this.callback.onSearchResult(eventResult);
            }
        }

        public interface SearchResultCallback {

            public void onSearchResult(EventLoadResult loadResult);
        }
    }
}
