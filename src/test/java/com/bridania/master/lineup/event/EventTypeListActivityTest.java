/*
 * Adds a second event type (6, Talks) with its own event, then opens the list for type 5. It
 * checks that only type 5's events appear, in time order, and that the page takes that type's name
 * as its title.
 */
package com.bridania.master.lineup.event;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.ListFragment;
import android.widget.ListAdapter;

import com.bridania.master.lineup.Festival;
import com.bridania.master.model.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One event type's page: titled by the type, its events in time order.
 */
@RunWith(RobolectricTestRunner.class)
public class EventTypeListActivityTest {

    @Test
    public void listsTheEventsOfTheType() throws Exception {
        Festival.write();
        Festival.row("EventTypes", "EventTypeId", 6, "EventTypeName", "Talks", "SortOrder", 2);
        // Event 103 belongs to type 6, so it must not appear in type 5's list.
        Festival.row("Events", "EventId", 103, "ArtistId", 3, "StageId", 11, "EventTypeId", 6, "EventTitle", "Bo talks", "StartTime", 1004000);
        EventTypeListActivity activity = Robolectric.buildActivity(EventTypeListActivity.class,
                EventTypeListActivity.createIntent(RuntimeEnvironment.getApplication(), 5)).setup().get();
        Festival.settle();

        ListAdapter events = ((ListFragment) activity.getSupportFragmentManager().getFragments().get(0)).getListAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < events.getCount(); i++) {
            // The adapter may also hold rows that are not events, so only Event items are
            // collected for the comparison.
            if (events.getItem(i) instanceof Event) {
                names.add(((Event) events.getItem(i)).getName());
            }
        }
        // The whole list is compared at once, which checks both which events appear and the order
        // they appear in.
        assertEquals(Arrays.asList("Ada live", "Bo live", "Zebras live"), names);
        // Music is the fixture's name for type 5.
        assertEquals("Music", activity.getTitle().toString());
    }
}
