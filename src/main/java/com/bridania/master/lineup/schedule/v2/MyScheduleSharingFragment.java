/*
 * Shows the user's own scheduled events on the sharing screen, to be matched against friends'
 * shared schedules. On resume the events are loaded and sorted on the main thread, while the
 * shared schedules are fetched in the background. The adapter, with day separators, is built only
 * once both are in hand. Row taps go to the ScheduleListener host. The empty-text tap goes to the
 * activity only if it also implements ScheduleSharingListener.
 */
package com.bridania.master.lineup.schedule.v2;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.CompositeListAdapter;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.lineup.event.DaySeparatorProvider;
import com.bridania.master.lineup.event.EventLoadResult;
import com.bridania.master.lineup.schedule.MyScheduleFragment;
import com.bridania.master.model.Event;
import com.bridania.master.sharing.Schedule;
import com.bridania.master.sharing.ScheduleSharing;
import com.bridania.master.userdata.ScheduledEventsTableHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's own schedule on the sharing screen: each event with the friends who scheduled it too.
 * A tap on the empty text opens the times tab.
 */
public class MyScheduleSharingFragment extends ListFragment {

    /**
     * Optional for the host: it is checked with instanceof, so a host without it simply ignores
     * the empty-text tap.
     */
    public interface ScheduleSharingListener {
        void showTimesTab();
    }

    private MyScheduleFragment.ScheduleListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement ScheduleListener.
        listener = (MyScheduleFragment.ScheduleListener) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText(getString(AppResources.StringRes.my_schedule_empty));
        getListView().getEmptyView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof ScheduleSharingListener) {
                    ((ScheduleSharingListener) getActivity()).showTimesTab();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // result is final so onPostExecute can use it; unlike MyScheduleFragment, no lineup filter
        // is applied here.
        final EventLoadResult result = EventLoadResult.load(ScheduledEventsTableHolder.getScheduledEventIds(DatabaseManager.getUserDatabase()),
                DatabaseManager.getAppDatabase());
        // Sorts result.events in place by start time before the background load starts.
        Collections.sort(result.events, new ScheduleComparator(getActivity()));
        new AsyncTask<Object, Object, List<Schedule>>() {
            @Override
            protected List<Schedule> doInBackground(Object... params) {
                return ScheduleSharing.loadSchedules();
            }

            @Override
            protected void onPostExecute(List<Schedule> schedules) {
                // The fragment may have been detached during the load; without an activity no
                // adapter is built.
                if (getActivity() == null) {
                    return;
                }
                List providers = new ArrayList<>();
                providers.add(new DaySeparatorProvider(getActivity()));
                // ScheduleAdapter receives both the user's events and every shared schedule.
                setListAdapter(new CompositeListAdapter<>(new ScheduleAdapter(getActivity(), result, schedules), providers));
            }
        }.execute();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // A null item is ignored; otherwise the event's artist and event id go to the host.
        Event event = (Event) l.getItemAtPosition(position);
        if (event != null) {
            listener.onArtistClicked(event.getArtistId(), event.getId());
        }
    }
}
