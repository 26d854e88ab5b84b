package com.bridania.master.lineup.schedule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.facebook.FacebookAccount;
import com.bridania.master.lineup.Festival;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.schedule.v2.MyScheduleSharingFriendActivity;
import com.bridania.master.model.Event;
import com.bridania.master.sharing.Schedule;
import com.bridania.master.userdata.ScheduledEventsTableHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

    @Test
    public void listsTheScheduledEventsAndOpensTheirArtist() throws Exception {
        Festival.write();
        new ScheduledEventsTableHolder(102).setScheduled(true);
        new ScheduledEventsTableHolder(100).setScheduled(true);
        MyScheduleActivity activity = Robolectric.buildActivity(MyScheduleActivity.class,
                MyScheduleActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        Festival.settle();

        ListFragment schedule = (ListFragment) activity.getSupportFragmentManager().getFragments().get(0);
        ListView list = schedule.getListView();
        assertEquals(Arrays.asList(100L, 102L), eventIds(list.getAdapter()));

        int zebras = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Event && ((Event) list.getAdapter().getItem(i)).getId() == 102) {
                zebras = i;
            }
        }
        TextView name = (TextView) list.getAdapter().getView(zebras, null, list).findViewById(AppResources.IdRes.my_schedule_item_name);
        assertEquals("The Zebras", name.getText().toString());
        shadowOf(list).performItemClick(zebras);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArtistDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1L, started.getLongExtra("OPEN_ARTIST_BY_ID", -1));
    }

    @Test
    public void showsAFriendsSharedSchedule() throws Exception {
        Festival.write();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyScheduleSharingFriendActivity.class)
                .putExtra("Schedule", new Schedule("f1", Arrays.asList(101L, 100L)))
                .putExtra("FacebookAccount", new FacebookAccount("f1", "Kim"));
        MyScheduleSharingFriendActivity activity = Robolectric.buildActivity(MyScheduleSharingFriendActivity.class, intent).setup().get();
        Festival.settle();

        assertEquals("Kim", ((TextView) activity.findViewById(AppResources.IdRes.my_schedule_me_name)).getText().toString());
        ListView events = (ListView) activity.findViewById(AppResources.IdRes.my_schedule_share_friend_events_list);
        assertEquals(Arrays.asList(100L, 101L), eventIds(events.getAdapter()));
    }
}
