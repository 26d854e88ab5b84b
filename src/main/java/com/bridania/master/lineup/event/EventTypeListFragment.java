/*
 * Lists events, either of one type or all events, under day header rows, with a day spinner in the
 * action bar. When schedule days are enabled, load queries only the selected day, and picking a
 * day reloads and rebuilds the adapter. Otherwise every matching event loads at once, picking a
 * day scrolls to that day's section, and scrolling moves the spinner to the section in view. The
 * chosen day is stored in AppSettings as a position among all festival days, and positionOf
 * converts it to and from this spinner's possibly shorter day list. Data arrives through
 * ModelManager.requestModel, with this fragment's load and store, while the spinner is only built
 * in onCreateOptionsMenu, so whenAdapter can still be null during the first load.
 */
package com.bridania.master.lineup.event;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.MenuItemCompat;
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
import com.bridania.master.lineup.whenwhere.BaseWhenWhereFragment;
import com.bridania.master.lineup.whenwhere.ScheduleDayAdapter;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventDao;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.CachedModel;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.view.SpinnerStyler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Expects the event type id in the "lineup_filter_id" and "arg_event_type_id" arguments.
 */
public class EventTypeListFragment extends BaseWhenWhereFragment {

    private static final String TAG = EventTypeListFragment.class.getSimpleName();
    /**
     * Holds the key of the argument that carries the event type id.
     */
    private static String argEventTypeId = "arg_event_type_id";

    protected long filterId;
    /**
     * Read once when the fragment object is built; it chooses between the per-day loading mode and
     * the scroll-to-section mode.
     */
    protected boolean useWhenDays = AppSettings.getInstance().isScheduleDaysEnabled();

    /**
     * Holds the spinner's days: all festival days when there is no filter, otherwise the days from
     * getForFilter.
     */
    protected List<ScheduleDay> scheduleDays;
    /** All the festival's days; the stored day is a position in these. */
    private List<ScheduleDay> allDays;
    protected CompositeListAdapter<Event> sectionAdapter;

    private long eventTypeId;

    Spinner whenSpinner;
    protected ScheduleDayAdapter whenAdapter;
    private AdapterView.OnItemSelectedListener spinnerListener;
    private Parcelable spinnerState;

    /**
     * Holds the list position where each day section starts, indexed like the spinner, so spinner
     * position i scrolls to sectionPositions.get(i).
     */
    protected List<Integer> sectionPositions = new ArrayList();
    /**
     * buildSections sets this to whether any section was found. When it is false, no spinner menu
     * is inflated.
     */
    protected boolean hasWhenMenu = true;
    /**
     * While true, the spinner jumps to today's festival day once it is ready. A user's pick clears
     * it, so the jump happens at most until the user chooses a day.
     */
    private boolean showTodayPending = AppSettings.getInstance().getBoolean(AppResources.FeatureFlag.AP_TIMES_SHOW_TODAY);

    public static EventTypeListFragment newInstance(long filterId) {
        // A negative id yields no fragment, and EventTypeListActivity then finishes.
        if (filterId < 0) {
            return null;
        }

        EventTypeListFragment fragment = new EventTypeListFragment();

        Bundle args = new Bundle();
        args.putLong("lineup_filter_id", filterId);
        args.putBoolean("hide_grid_btn", true);
        // The same id goes under both keys: the filter id drives the queries and the fragment key,
        // and the type id gives the title.
        args.putLong(argEventTypeId, filterId);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();

        // A missing filter reads as -3. The rest of the class treats -3 as "no filter", meaning
        // all days, all events and the plain "When" key.
        filterId = BundleUtils.getValueOrDefault("lineup_filter_id", -3L, args);

        allDays = ScheduleDay.getAll();
        scheduleDays = filterId == -3 ? allDays : ScheduleDay.getForFilter(filterId);

        super.onViewCreated(view, savedInstanceState);

        eventTypeId = (long) BundleUtils.getValue(argEventTypeId, getArguments());

        // This request is keyed by the class name, not by getFragmentKey.
        ModelManager.getInstance().requestModel(EventTypeListFragment.class.getSimpleName(), this);

        getActivity().setTitle(EventDao.getEventTypeHeader(DatabaseManager.getAppDatabase(), Long.valueOf(eventTypeId)).name);

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Runs only in scroll mode once a spinner exists. It finds the section whose range
                // [start, next start) holds the first visible row, and the last section ends at
                // totalItemCount - 1. With sections at 0, 5 and 12, a first visible row of 7 gives
                // index 1. selectPosition is called with false, which detaches the listener, so
                // this sync does not scroll the list back.
                if (!useWhenDays && hasSpinner()) {
                    for (int i = 0; i < sectionPositions.size(); i++) {
                        int start = sectionPositions.get(i);

                        int end;
                        if ((sectionPositions.size() > i + 1)) {
                            end = sectionPositions.get(i+1);
                        } else {
                            end = totalItemCount - 1;
                        }

                        if (firstVisibleItem >= start && firstVisibleItem < end) {
                            if (whenSpinner.getSelectedItemPosition() != i) {
                                selectPosition(i, false);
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
            // Converts the stored position among all days into this spinner's list. A day not in
            // this list gives -1, which is clamped to 0, the first day.
            int position = Math.max(0, positionOf(allDays, AppSettings.getInstance().getSelectedDayPosition(), scheduleDays));
            if(position != whenSpinner.getSelectedItemPosition()) {
                whenSpinner.setSelection(position);
            }
            AppSettings.getInstance().commitDaySelection();
        }

        if (sectionAdapter != null) {
            sectionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // With no day sections found, no spinner is inflated, and whenSpinner keeps its earlier
        // value.
        if (hasWhenMenu) {
            inflater.inflate(AppResources.MenuIds.when_menu, menu);

            MenuItem item;
            // If the menu lookup throws NoSuchFieldError, the spinner setup is skipped for this
            // menu.
            try {
                item = menu.findItem(AppResources.IdRes.when_spinner);
            } catch (NoSuchFieldError e) {
                e.printStackTrace();
                return;
            }

            whenSpinner = (Spinner) MenuItemCompat.getActionView(item);

            SpinnerStyler.style(whenSpinner, getResources());

            // A new adapter over scheduleDays is made each time the menu is rebuilt.
            whenAdapter = new ScheduleDayAdapter(getActivity(), scheduleDays);
            whenSpinner.setAdapter(whenAdapter);

            // The listener is made once and reused across menu rebuilds, so selectPosition can
            // reattach the same instance.
            if (spinnerListener == null) {
                spinnerListener = new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // A user's pick applies the day, marks it in the adapter and cancels the
                        // pending jump to today.
                        selectDay(position);
                        whenAdapter.selectedPosition = position;
                        showTodayPending = false;
                        AppSettings.getInstance().commitDaySelection();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                };
            }

            // Restores the spinner state that onDestroyOptionsMenu saved from the previous menu.
            if (spinnerState != null) {
                whenSpinner.onRestoreInstanceState(spinnerState);
            }

            // Deferred to the spinner's message queue. The runnable attaches the listener, selects
            // the stored day, jumps to today if that is still pending, and opens the dropdown when
            // schedule days are enabled and the settings ask for it.
            whenSpinner.post(new Runnable() {
                @Override
                public void run() {
                    whenSpinner.setOnItemSelectedListener(spinnerListener);

                    int position = Math.max(0, positionOf(allDays, AppSettings.getInstance().getSelectedDayPosition(), scheduleDays));
                    if(position != whenSpinner.getSelectedItemPosition()) {
                        whenSpinner.setSelection(position);
                    }

                    whenAdapter.selectedPosition = position;

                    if (showTodayPending) {
                        if (hasSpinner()) {
                            Calendar today = TimeUtils.getFestivalCalendar();
                            int todayPosition = whenAdapter.getPositionForDate(today);
                            selectPosition(todayPosition, true);
                        }
                    }
                    if(AppSettings.getInstance().isScheduleDaysEnabled() && AppSettings.getInstance().shouldOpenDaySpinner()) {
                        whenSpinner.performClick();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyOptionsMenu() {
        if (whenSpinner != null) {
            // Saved so that the next onCreateOptionsMenu can restore the spinner's state.
            spinnerState = whenSpinner.onSaveInstanceState();
        }

        super.onDestroyOptionsMenu();
    }

    @Override
    public final String getFragmentKey() {
        // Gives "When_7" for filter 7 and "When" for the no-filter value -3.
        return filterId != -3 ? "When_" + filterId : "When";
    }

    @Override
    public final CachedModel load() {
        Database database = DatabaseManager.getAppDatabase();

        List<ScheduleDay> days = new ArrayList();
        // In per-day mode the range is the spinner's selected day, or the first schedule day if
        // the spinner doesn't exist yet. In scroll mode days stays empty, and the whole event set
        // is queried.
        if (useWhenDays) {
            if (whenAdapter != null) {
                days.add(whenAdapter.getSelectedDay());
                new StringBuilder("Days size = ").append(days.size());
                new StringBuilder("Selected schedule day = ").append(whenAdapter.getSelectedDay().name);
            } else if (scheduleDays.size() > 0) {
                days.add(scheduleDays.get(0));
            }
        }

        List results;
        if (filterId != -3) {
            if (days.size() > 0) {

                // days holds at most one entry here, so the range is that day's start and end. For
                // filter 7 with day 3 selected, this returns type 7's events from day 3's start to
                // its end.
                results = EventDao.getEventsForTypeBetween(database,
                        days.get(0).startTime, days.get(days.size() - 1).endTime, filterId);

            } else {
                results = EventDao.getEventsForType(database, filterId);
            }
        } else {
            if (days.size() > 0) {
                results = EventDao.getEventsBetween(database, days.get(0).startTime, days.get(days.size() - 1).endTime);
            } else {
                results = EventDao.getAllEvents(database);
            }
        }
        return EventLoadResult.create(results, database);
    }

    @Override
    public final void store(CachedModel model) {
        try {
            if (getActivity() == null) { return; }

            // When an adapter and view already exist, the list is only notified and no new adapter
            // is built.
            if (sectionAdapter != null && getView() != null) {
                sectionAdapter.notifyDataSetChanged();
            } else {

                // Build the data set
                buildSections(model);

                if (!hasWhenMenu) {
                    getActivity().supportInvalidateOptionsMenu();
                } else {
                    // Posted so the jump to today runs after the new adapter is set on the list.
                    if (showTodayPending && hasSpinner()) {
                        getListView().post(new Runnable() {
                            @Override
                            public void run() {
                                Calendar today = TimeUtils.getFestivalCalendar();
                                int todayPosition = whenAdapter.getPositionForDate(today);
                                selectPosition(todayPosition , true);
                            }
                        });
                    }
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void buildSections(CachedModel model) {
        if (model != null) {
            EventLoadResult data = (EventLoadResult) model;

            // Initialize the data source for our adapter
            EventDataSource dataSource = new EventDataSource(data);

            // Define the section header and item providers
            List itemProviders = new ArrayList();
            // Provider order: the day separator comes first, then the event row item.
            itemProviders.add(new DaySeparatorProvider(getActivity()));
            itemProviders.add(new EventRowItem(getActivity()));

            // Build the new adapter for this list
            sectionAdapter = new CompositeListAdapter(dataSource, itemProviders);

            sectionPositions.clear();

            int offset = 0;

            int i = 0;
            // With a sponsor header, position 0 is recorded as the first section, the scan starts
            // at index 2, and every later position found is shifted by one.
            if (getSponsorHeaderCount() > 0) {
                sectionPositions.add(0);
                offset = 1;
                i = 2;
            }

            for (; i < sectionAdapter.getCount(); i++) {
                // A position whose item and next item are both null is recorded as a section
                // start.
                if (sectionAdapter.getItem(i) == null && sectionAdapter.getItem(i + 1) == null) {
                    sectionPositions.add(i + offset);
                }
            }

            // With no sections, the spinner menu is hidden. Invalidating the options menu rebuilds
            // it to match.
            hasWhenMenu = !sectionPositions.isEmpty();
            getActivity().supportInvalidateOptionsMenu();

            setListAdapter(sectionAdapter);
        }
    }

    public final void selectDay(final int position) {
        // In per-day mode this reloads synchronously on the calling thread and rebuilds the
        // adapter. In scroll mode it jumps to the day's section, and positions past the last
        // section are ignored.
        if (useWhenDays) {
            whenAdapter.selectedPosition = position;
            CachedModel model = load();
            buildSections(model);
        } else if (position < sectionPositions.size()) {
            getListView().setSelection(sectionPositions.get(position));
            new StringBuilder("Setting list position to ").append(sectionPositions.get(position));
        }
        // The day is stored as its position among all festival days, or -1 if it is not found
        // there.
        AppSettings.getInstance().setSelectedDayPosition(positionOf(scheduleDays, position, allDays));
    }

    /**
     * Selects a spinner position from code. With noAnimation false, the listener is removed first
     * and put back in a posted runnable, so this selection is not applied as a user pick. With
     * true, the listener stays attached.
     */
    public final void selectPosition(int position, boolean noAnimation) {
        if (!noAnimation) {
            whenSpinner.setOnItemSelectedListener(null);
        }

        whenSpinner.setSelection(position);

        if (!noAnimation) {
            whenSpinner.post(new Runnable() {
                @Override
                public void run() {
                    whenSpinner.setOnItemSelectedListener(spinnerListener);
                }
            });
        }

        whenAdapter.selectedPosition = position;
        AppSettings.getInstance().setSelectedDayPosition(positionOf(scheduleDays, position, allDays));
    }

    /**
     * The stored day is a position in all the festival's days, while this spinner holds only this
     * type's days: the position in {@code to} of the day at {@code position} in {@code from}, or -1.
     */
    private static int positionOf(final List<ScheduleDay> from, final int position, final List<ScheduleDay> to) {
        // Example: from [A, B, C], position 2 (C), to [B, C] gives 1. A position outside from
        // fails the loop check at once and gives -1.
        for (int i = 0; position >= 0 && position < from.size() && i < to.size(); i++) {
            if (to.get(i).getId() == from.get(position).getId()) {
                return i;
            }
        }
        return -1;
    }

    public final boolean hasSpinner() {
        return whenSpinner != null;
    }
}
