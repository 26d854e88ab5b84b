/*
 * Drives ArtistDetailActivity under Robolectric. Each test calls Festival.write before building
 * the activity for an artist id and Festival.settle after setup, before it asserts anything. The
 * screen's fragment is taken as the first fragment of the support FragmentManager. Stored effects
 * are checked through newly constructed table holders, and navigation through the shadow
 * activity's queue of started intents.
 */
package com.bridania.master.lineup.artist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.R;
import com.bridania.master.likes.ArtistLikesTableHolder;
import com.bridania.master.lineup.Festival;
import com.bridania.master.lineup.event.EventReviewActivity;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.userdata.ScheduledEventsTableHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An artist's profile: liking the artist (the count shown includes the like), putting an event in
 * My Schedule, the stage and review links of an event, and the About tab's bio.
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

        // A new holder is built before and after the click, so the two assertions compare two
        // separate reads for artist 2.
        assertFalse(new ArtistLikesTableHolder(2).liked);
        shadowOf(activity).clickMenuItem(com.bridania.master.R.id.menu_like);
        assertTrue(new ArtistLikesTableHolder(2).liked);
        // The count is compared as the text the header shows.
        assertEquals("8", ((TextView) activity.findViewById(R.id.prof_hdr_likes_txt)).getText().toString());

        // findViewById returns the first matching view inside the container; the check expects
        // that toggle to schedule event 100.
        fragment.scheduleContainer.findViewById(AppResources.IdRes.event_list_item_schedule_toggle).performClick();
        assertTrue(new ScheduledEventsTableHolder(100).scheduled);

        fragment.scheduleContainer.findViewById(AppResources.IdRes.artist_detail_event_reviews).performClick();
        // getNextStartedActivity removes the intent it returns, so each later call sees the next
        // started activity.
        Intent reviews = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventReviewActivity.class.getName(), reviews.getComponent().getClassName());
        // The -1 default makes a missing extra fail the check instead of matching.
        assertEquals(100L, reviews.getLongExtra("event_id", -1));

        // The first child of the schedule container is expected to open stage 10.
        fragment.scheduleContainer.getChildAt(0).performClick();
        Intent stage = shadowOf(activity).getNextStartedActivity();
        assertEquals(StageActivity.class.getName(), stage.getComponent().getClassName());
        assertEquals(10L, stage.getLongExtra("StageId", -1));

        // About: the bio in the shown web view, no rows for links the artist data lacks
        ((ViewGroup) activity.findViewById(R.id.profile_tab_bar)).getChildAt(1).performClick();
        WebView bio = (WebView) activity.findViewById(R.id.artist_detail_about_webview_s);
        assertTrue(bio.isShown());
        // Compares the data of the most recent loadDataWithBaseURL call on the bio view.
        assertEquals("Loud.", shadowOf(bio).getLastLoadDataWithBaseURL().data);
        for (int row : new int[] {R.id.artist_detail_about_map_container, R.id.artist_detail_about_website_container,
                R.id.artist_detail_about_twitter_container, R.id.artist_detail_about_facebook_container,
                R.id.artist_detail_about_instagram_container, R.id.artist_detail_about_spotify_container,
                R.id.artist_detail_about_video_container}) {
            // isShown is false when the row or any of its ancestors is not visible.
            assertFalse(activity.findViewById(row).isShown());
        }
    }

    @Test
    public void aRecreatedProfileStillLikesFromItsMenu() throws Exception {
        Festival.write();
        ArtistDetailActivity activity = Robolectric.buildActivity(ArtistDetailActivity.class,
                ArtistDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 2)).setup().recreate().get();
        Festival.settle();

        shadowOf(activity).clickMenuItem(com.bridania.master.R.id.menu_like);
        assertTrue(new ArtistLikesTableHolder(2).liked);
    }

    /** Stages shown in the map, as the app setting can ask: the Barn has no address, so its tap starts nothing. */
    @Test
    public void aStageWithoutAnAddressOpensNothing() throws Exception {
        Festival.write();
        // The setting is stored as the string "true".
        AppSettings.getPreferences().putString("AP_DETAIL_LOCATION_TO_MAP", "true");
        // With activity checking on, starting an intent that resolves to no declared activity
        // throws instead of being recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ArtistDetailActivity activity = Robolectric.buildActivity(ArtistDetailActivity.class,
                ArtistDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 3)).setup().get();
        Festival.settle();
        ArtistDetailFragment fragment = (ArtistDetailFragment) activity.getSupportFragmentManager().getFragments().get(0);

        fragment.scheduleContainer.getChildAt(0).performClick();
        // null means no intent was started from the stage tap.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
