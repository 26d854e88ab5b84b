/*
 * Writes a festival fixture with Festival.write, opens StageActivity for stage 10 under
 * Robolectric, runs Festival.settle, and then reads rows from the StageFragment's
 * scheduleContainer by their tags. The first test checks that the Schedule tab's indicator is
 * visible. It also checks that the row tagged 500 shows "Ada Band" on "Main Stage", and that
 * tapping the row starts ArtistDetailActivity with the artist and event ids as extras. The second
 * test runs the same setup through an activity recreate and checks that the schedule row is
 * rebuilt.
 */
package com.bridania.master.lineup.stage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.lineup.Festival;
import com.bridania.master.lineup.artist.ArtistDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A stage's page: its schedule, and an event of it opening the artist.
 */
@RunWith(RobolectricTestRunner.class)
public class StageActivityTest {

    @Test
    public void showsTheStageScheduleAndOpensAnArtist() throws Exception {
        // The fixture is written before the activity is built, so stage 10, named by the "StageId"
        // extra, is already stored when setup runs.
        Festival.write();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StageActivity.class).putExtra("StageId", 10L);
        StageActivity activity = Robolectric.buildActivity(StageActivity.class, intent).setup().get();
        // Rows are looked up only after Festival.settle returns, so the schedule has been filled
        // before the asserts read it.
        Festival.settle();
        // The first fragment in the support manager is cast to StageFragment, so the cast fails if
        // another fragment is added first.
        StageFragment fragment = (StageFragment) activity.getSupportFragmentManager().getFragments().get(0);

        // It opens on its Schedule tab.
        View scheduleTab = activity.findViewById(com.bridania.master.R.id.tab_bar_container).findViewWithTag("Schedule");
        assertEquals(View.VISIBLE, scheduleTab.findViewById(com.bridania.master.R.id.prof_tab_bar_s).getVisibility());

        // The tag is passed as a Long, 500L, because findViewWithTag compares with equals and an
        // Integer 500 never equals a Long 500.
        View adaRow = fragment.scheduleContainer.findViewWithTag(500L);
        assertEquals("Ada Band", ((TextView) adaRow.findViewById(AppResources.IdRes.event_list_item_name)).getText().toString());
        assertEquals("Main Stage", ((TextView) adaRow.findViewById(AppResources.IdRes.event_list_item_stage)).getText().toString());

        adaRow.performClick();
        // getNextStartedActivity returns null when the click started nothing, so a missing start
        // shows up as a NullPointerException on the next line.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArtistDetailActivity.class.getName(), started.getComponent().getClassName());
        // The -1 defaults make a missing extra fail the assert instead of matching.
        assertEquals(2L, started.getLongExtra("OPEN_ARTIST_BY_ID", -1));
        assertEquals(100L, started.getLongExtra("SHOW_SPECIFIC_EVENT", -1));
    }

    @Test
    public void aRecreatedStagePageStillShowsItsSchedule() throws Exception {
        Festival.write();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StageActivity.class).putExtra("StageId", 10L);
        // recreate() tears down the activity built by setup and builds a new one, so get() returns
        // the rebuilt instance, and its fragment is looked up again below.
        StageActivity activity = Robolectric.buildActivity(StageActivity.class, intent).setup().recreate().get();
        Festival.settle();
        StageFragment fragment = (StageFragment) activity.getSupportFragmentManager().getFragments().get(0);

        View adaRow = fragment.scheduleContainer.findViewWithTag(500L);
        assertEquals("Ada Band", ((TextView) adaRow.findViewById(AppResources.IdRes.event_list_item_name)).getText().toString());
    }
}
