/*
 * Lists friends' shared schedules. On each resume it checks the Facebook login, then loads the
 * shared schedules and the Facebook friend list off the main thread. Once both are in, it builds
 * an adapter that also gets the user's own scheduled event ids. The adapter field is set only when
 * that load finishes, and tap handling reads the schedule and friend back from it. A tap starts
 * the friend-schedule activity with the schedule, a FacebookAccount for the friend and the lineup
 * filter id.
 */
package com.bridania.master.lineup.schedule.v2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.bridania.master.AppResources;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.facebook.FacebookAccount;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookFriendsSource;
import com.bridania.master.lineup.schedule.MyScheduleFragment;
import com.bridania.master.settings.LoginState;
import com.bridania.master.sharing.Schedule;
import com.bridania.master.sharing.ScheduleSharing;
import com.bridania.master.userdata.ScheduledEventsTableHolder;

import java.util.List;

/**
 * Friends who share their schedules, with how many of their events the user also scheduled. A tap
 * opens that friend's schedule. Logged out of Facebook, the host is asked to offer the login.
 */
public class FriendsScheduleSharingFragment extends ListFragment {

    /**
     * Holds both background results together so one AsyncTask can hand them to onPostExecute.
     */
    public static final class DataSource {
        public List<Schedule> schedules;
        public List<FacebookFriend> friends;
    }

    private MyScheduleFragment.ScheduleListener listener;
    /**
     * Set only in onPostExecute; row taps depend on it to map a position back to a schedule.
     */
    private FriendsScheduleAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (MyScheduleFragment.ScheduleListener) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText(getString(AppResources.StringRes.schedule_share_no_friends));
    }

    @Override
    public void onResume() {
        super.onResume();
        // When logged out nothing is loaded, and any adapter set by an earlier resume stays in
        // place.
        if (!LoginState.isFacebookLoggedIn()) {
            listener.showFacebookLoginDialog();
            return;
        }
        new AsyncTask<Object, Object, DataSource>() {
            @Override
            protected DataSource doInBackground(Object... params) {
                DataSource dataSource = new DataSource();
                dataSource.schedules = ScheduleSharing.loadSchedules();
                dataSource.friends = FacebookFriendsSource.getFriends();
                return dataSource;
            }

            @Override
            protected void onPostExecute(DataSource dataSource) {
                // The fragment may have been detached while the task ran; without an activity the
                // list is left alone.
                if (getActivity() == null) {
                    return;
                }
                // The user's scheduled ids are read here on the main thread, after the background
                // load, so the adapter sees the ids current at that moment.
                adapter = new FriendsScheduleAdapter(dataSource,
                        ScheduledEventsTableHolder.getScheduledEventIds(DatabaseManager.getUserDatabase()));
                setListAdapter(adapter);
            }
        }.execute();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Taps only reach rows of an adapter that setListAdapter has shown, so adapter has been
        // assigned by this point.
        Schedule schedule = adapter.getSchedule(position);
        FacebookFriend friend = adapter.findFriend(schedule.friendId);
        // A friend missing from the Facebook list still opens, with an empty name.
        FacebookAccount account = new FacebookAccount(schedule.friendId, friend != null ? friend.name : "");
        Intent intent = new Intent(getActivity(), MyScheduleSharingFriendActivity.class);
        intent.putExtra("Schedule", schedule);
        intent.putExtra("FacebookAccount", account);
        // Uses the same -3 "no filter" default as MyScheduleFragment, passed on under the
        // EventType key.
        intent.putExtra("EventType", getArguments() == null ? -3L : getArguments().getLong("lineup_filter_id", -3L));
        startActivity(intent);
    }
}
