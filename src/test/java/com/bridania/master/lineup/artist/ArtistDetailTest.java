package com.bridania.master.lineup.artist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bridania.master.AppResources;
import com.bridania.master.likes.ArtistLikesTableHolder;
import com.bridania.master.lineup.Festival;
import com.bridania.master.lineup.event.EventReviewActivity;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.userdata.ScheduledEventsTableHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An artist's profile: liking the artist, putting an event in My Schedule, and the stage and
 * review links of an event.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtistDetailTest {

    @Test
    public void likesTheArtistSchedulesItsEventAndFollowsItsLinks() throws Exception {
        Festival.write();
        ArtistDetailActivity activity = Robolectric.buildActivity(ArtistDetailActivity.class,
                ArtistDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 2)).setup().get();
        Festival.settle();
        ArtistDetailFragment fragment = (ArtistDetailFragment) activity.getSupportFragmentManager().getFragments().get(0);

        assertFalse(new ArtistLikesTableHolder(2).liked);
        shadowOf(activity).clickMenuItem(com.bridania.master.R.id.menu_like);
        assertTrue(new ArtistLikesTableHolder(2).liked);

        fragment.scheduleContainer.findViewById(AppResources.IdRes.event_list_item_schedule_toggle).performClick();
        assertTrue(new ScheduledEventsTableHolder(100).scheduled);

        fragment.scheduleContainer.findViewById(AppResources.IdRes.artist_detail_event_reviews).performClick();
        Intent reviews = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventReviewActivity.class.getName(), reviews.getComponent().getClassName());
        assertEquals(100L, reviews.getLongExtra("event_id", -1));

        fragment.scheduleContainer.getChildAt(0).performClick();
        Intent stage = shadowOf(activity).getNextStartedActivity();
        assertEquals(StageActivity.class.getName(), stage.getComponent().getClassName());
        assertEquals(10L, stage.getLongExtra("StageId", -1));
    }
}
