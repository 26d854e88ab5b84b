/*
 * Opens EventReviewActivity for event 100 after Festival.write, with review rows added by
 * Festival.row, and calls Festival.settle before asserting. It checks what the list adapter holds
 * and in what order, that the write-review row adds a fragment tagged review_dialog, and, in the
 * second test, that a recreated activity still lists the event's reviews from the same intent
 * extra.
 */
package com.bridania.master.lineup.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.ListView;

import com.bridania.master.AppResources;
import com.bridania.master.lineup.Festival;
import com.bridania.master.model.Review;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An event's reviews, newest first, and the row that opens the review form.
 */
@RunWith(RobolectricTestRunner.class)
public class EventReviewTest {

    @Test
    public void listsReviewsNewestFirstAndOpensTheReviewForm() throws Exception {
        Festival.write();
        Festival.row("Review", "ReviewId", 1, "EventId", 100, "ReviewText", "Fine", "CreatedDate", 1000);
        Festival.row("Review", "ReviewId", 2, "EventId", 100, "ReviewText", "Great", "CreatedDate", 2000);
        // This review is the newest (3000) but its text is the string "null". With newest first,
        // item 0 could only be "Great" if this row is left out, which is why the count below is 2
        // and not 3.
        Festival.row("Review", "ReviewId", 3, "EventId", 100, "ReviewText", "null", "CreatedDate", 3000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventReviewActivity.class).putExtra("event_id", 100L);
        EventReviewActivity activity = Robolectric.buildActivity(EventReviewActivity.class, intent).setup().get();
        Festival.settle();

        ListView reviews = (ListView) activity.findViewById(AppResources.IdRes.event_review_list_view);
        assertEquals(2, reviews.getAdapter().getCount());
        assertEquals("Great", ((Review) reviews.getAdapter().getItem(0)).getText());

        activity.findViewById(AppResources.IdRes.event_review_write_review_container).performClick();
        // Settled again because fragment transactions commit asynchronously after the click.
        Festival.settle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("review_dialog"));
    }

    @Test
    public void aRecreatedScreenListsTheSameEventsReviews() throws Exception {
        Festival.write();
        Festival.row("Review", "ReviewId", 1, "EventId", 100, "ReviewText", "Fine", "CreatedDate", 1000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventReviewActivity.class).putExtra("event_id", 100L);
        // recreate() rebuilds the activity from the same intent, so event_id 100 carries over.
        EventReviewActivity activity = Robolectric.buildActivity(EventReviewActivity.class, intent).setup().recreate().get();
        Festival.settle();

        ListView reviews = (ListView) activity.findViewById(AppResources.IdRes.event_review_list_view);
        assertEquals("Fine", ((Review) reviews.getAdapter().getItem(0)).getText());
    }
}
