/*
 * Builds the My Schedule list again each time the fragment resumes. It reads the scheduled event
 * ids from the user database and loads those events from the app database. It then keeps only
 * events that match the optional lineup filter, sorts them by start time and shows them through a
 * composite adapter that adds day separators. The host activity must implement ScheduleListener,
 * which is cast in onAttach; it receives both row taps and taps on the empty text.
 */
package com.bridania.master.lineup.schedule;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.CompositeListAdapter;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.lineup.event.DaySeparatorProvider;
import com.bridania.master.lineup.event.EventLoadResult;
import com.bridania.master.model.Event;
import com.bridania.master.userdata.ScheduledEventsTableHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The events the user put in My Schedule, by day and start time. A tap opens the event's artist;
 * a tap on the empty text goes to the lineup.
 */
public class MyScheduleFragment extends ListFragment {

    /**
     * Callbacks the host supplies for the schedule screens; onClickLineup and
     * showFacebookLoginDialog come from MyScheduleCallbacks.
     */
    public interface ScheduleListener extends MyScheduleCallbacks {
        void onClickTickets(String url);

        void onArtistClicked(long artistId, long eventId);
    }

    private ScheduleListener listener;

    public static MyScheduleFragment newInstance() {
        return new MyScheduleFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement ScheduleListener.
        listener = (ScheduleListener) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText(getString(AppResources.StringRes.my_schedule_empty));
        // The empty view stands in for the list only while there are no events, so this tap is the
        // way from an empty schedule to the lineup.
        getListView().getEmptyView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickLineup();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // -3 means "no filter", both when there are no arguments and when the key is missing; with
        // it every event passes the check below.
        long filterId = getArguments() == null ? -3L : getArguments().getLong("lineup_filter_id", -3L);
        // Loading runs on the main thread on every resume, so the list picks up schedule changes
        // made while the fragment was paused.
        EventLoadResult result = EventLoadResult.load(ScheduledEventsTableHolder.getScheduledEventIds(DatabaseManager.getUserDatabase()),
                DatabaseManager.getAppDatabase());
        List<Event> events = new ArrayList<>();
        for (Event event : result.events) {
            // For example, with filterId 5 an event whose filter id is 7 is dropped, and with -3
            // it is kept.
            if (filterId == -3L || event.getFilterId() == filterId) {
                events.add(event);
            }
        }
        // Events are ordered by start time only; because Collections.sort is stable, events with
        // the same start keep their load order.
        Collections.sort(events, new Comparator<Event>() {
            @Override
            public int compare(Event lhs, Event rhs) {
                return Long.compare(lhs.getStartTime(), rhs.getStartTime());
            }
        });
        // The filtered, sorted list replaces the loaded one before the adapter receives the
        // result.
        result.events = events;
        List providers = new ArrayList<>();
        providers.add(new DaySeparatorProvider(getActivity()));
        setListAdapter(new CompositeListAdapter<>(new MyScheduleAdapter(getActivity(), result), providers));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // A null item is ignored; otherwise the event's artist id and event id go to the host.
        Event event = (Event) l.getItemAtPosition(position);
        if (event != null) {
            listener.onArtistClicked(event.getArtistId(), event.getId());
        }
    }
}
