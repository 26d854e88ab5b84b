/*
 * Covers three cases: locally scheduled events shown on two schedule screens; a friend's shared
 * schedule served by a local FestBackend, which answers both the Graph friends request and the
 * schedule shares; and the older friend screen closing when the friend has no share. eventIds
 * keeps only the Event items of an adapter, in adapter order, so checks ignore any other kind of
 * list item.
 */
package com.bridania.master.lineup.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.backend.FestBackend;
import com.bridania.backend.SocialRoutes;
import com.bridania.master.AppResources;
import com.bridania.master.lineup.Festival;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.schedule.v2.FriendsScheduleSharingFragment;
import com.bridania.master.lineup.schedule.v2.MyScheduleSharingFriendActivity;
import com.bridania.master.lineup.schedule.v2.ScheduleSharingFragment;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.model.Event;
import com.bridania.master.userdata.ScheduledEventsTableHolder;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * My Schedule with the events the user scheduled, and a friend's shared schedule.
 */
@RunWith(RobolectricTestRunner.class)
public class MyScheduleTest {

    private static List<Long> eventIds(ListAdapter adapter) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Event) {
                ids.add(((Event) adapter.getItem(i)).getId());
            }
        }
        return ids;
    }

    /** The drawer's "My schedule" (sharing off) and the app's own "My events" screen. */
    @Test
    public void bothScheduleScreensListTheScheduledEventsAndOpenTheirArtist() throws Exception {
        AppSettings.getPreferences().putString("GP_SHARING_SCHEDULE_ENABLED", "false");
        Festival.write();
        // Event 102 is scheduled before 100, yet [100, 102] is expected below, so the order comes
        // from the screen and not from the order of scheduling.
        new ScheduledEventsTableHolder(102).setScheduled(true);
        new ScheduledEventsTableHolder(100).setScheduled(true);
        // The same assertions run against two activity classes from different packages.
        for (Class<? extends FragmentActivity> screen : Arrays.asList(MyScheduleActivity.class, com.lorrorix.countyfair.MyScheduleActivity.class)) {
            FragmentActivity activity = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
            Festival.settle();

            ListFragment schedule = (ListFragment) activity.getSupportFragmentManager().getFragments().get(0);
            ListView list = schedule.getListView();
            assertEquals(Arrays.asList(100L, 102L), eventIds(list.getAdapter()));

            // Stays -1 if event 102 is not in the list.
            int zebras = -1;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i) instanceof Event && ((Event) list.getAdapter().getItem(i)).getId() == 102) {
                    zebras = i;
                }
            }
            // A null convertView makes the adapter build a fresh row, which is then read for its
            // name.
            TextView name = (TextView) list.getAdapter().getView(zebras, null, list).findViewById(AppResources.IdRes.my_schedule_item_name);
            assertEquals("The Zebras", name.getText().toString());
            shadowOf(list).performItemClick(zebras);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(ArtistDetailActivity.class.getName(), started.getComponent().getClassName());
            // The tap on event 102 is expected to open artist 1.
            assertEquals(1L, started.getLongExtra("OPEN_ARTIST_BY_ID", -1));
        }
    }

    @Test
    public void withSharingOnFriendsSchedulesAreListedAndOneOpens() throws Exception {
        Festival.write();
        // The backend is stopped, and the access token cleared, in the finally block, so later
        // tests start without either.
        FestBackend backend = FestBackend.start(File.createTempFile("package", ".json"));
        try {
            AppSettings.getPreferences().putString("GP_BASE_URL", backend.baseUrl());
            AppSettings.getPreferences().putString("GP_SHARING_SCHEDULE_ENABLED", "true");
            // Points Graph requests at the local backend's /graph path.
            GraphRequest.graphUrl = backend.baseUrl() + "/graph";
            SocialRoutes.GRAPH.put("me/friends", "{\"data\":[{\"id\":\"f1\",\"name\":\"Kim\"}]}");
            // putIfAbsent keeps an existing schedules map, and the next line adds friend f1's
            // share of events 101 and 100.
            SocialRoutes.SHARES.putIfAbsent("schedules", new ConcurrentHashMap<String, JSONObject>());
            SocialRoutes.SHARES.get("schedules").put("f1", new JSONObject("{\"UserId\":\"f1\",\"Time\":1000,\"Share\":{\"EventIds\":[101,100]}}"));
            // A current access token is set for the sharing screen's Graph requests.
            AccessToken.setCurrentAccessToken(new AccessToken("token", "42"));

            MyScheduleActivity activity = Robolectric.buildActivity(MyScheduleActivity.class,
                    MyScheduleActivity.createIntent(RuntimeEnvironment.getApplication())).setup().visible().get();
            ScheduleSharingFragment sharing = (ScheduleSharingFragment) activity.getSupportFragmentManager().getFragments().get(0);
            Festival.settle();
            // Position 1 of the spinner is expected to bring up the friends list as child fragment
            // 1.
            sharing.spinner.setSelection(1);
            FriendsScheduleSharingFragment friends = null;
            // Polls with up to 50 settles, because the friends fragment and its adapter only
            // appear once the backend responses are handled.
            for (int i = 0; i < 50 && (friends == null || friends.getListAdapter() == null); i++) {
                Festival.settle();
                friends = (FriendsScheduleSharingFragment) sharing.getChildFragmentManager().getFragments().get(1);
            }
            shadowOf(friends.getListView()).performItemClick(0);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(MyScheduleSharingFriendActivity.class.getName(), started.getComponent().getClassName());

            MyScheduleSharingFriendActivity friend = Robolectric.buildActivity(MyScheduleSharingFriendActivity.class, started).setup().get();
            Festival.settle();
            assertEquals("Kim", ((TextView) friend.findViewById(AppResources.IdRes.my_schedule_me_name)).getText().toString());
            ListView events = (ListView) friend.findViewById(AppResources.IdRes.my_schedule_share_friend_events_list);
            // The share lists [101, 100], but the friend screen is expected to list [100, 101].
            assertEquals(Arrays.asList(100L, 101L), eventIds(events.getAdapter()));
        } finally {
            AccessToken.setCurrentAccessToken(null);
            backend.stop();
        }
    }

    /** The older friend screen, opened for a friend who shares no schedule, closes. */
    @Test
    public void aFriendWithoutASharedScheduleClosesTheOlderFriendScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                com.bridania.master.lineup.schedule.MyScheduleSharingFriendActivity.class).putExtra("OPEN_FRIEND_BY_ID", "f9");
        // Runs without Festival.write; the screen is expected to be finishing as soon as setup
        // returns.
        assertTrue(Robolectric.buildActivity(com.bridania.master.lineup.schedule.MyScheduleSharingFriendActivity.class, intent)
                .setup().get().isFinishing());
    }
}
