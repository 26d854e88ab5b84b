/*
 * Opens LineupTabActivity on the What's Hot tab over the shared fixture. The first test reads the
 * ranking built from the fixture's like counts and taps the top row. The second test stores a like
 * for artist 2 and switches the tab's spinner to its second entry. It then checks that only the
 * liked artist is listed and that the no-likes view is hidden.
 */
package com.bridania.master.lineup.whatshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.lineup.Festival;
import com.bridania.master.lineup.LineupTabActivity;
import com.bridania.master.likes.ArtistLikesTableHolder;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The What's Hot tab: artists ranked by likes, a tap opening the artist.
 */
@RunWith(RobolectricTestRunner.class)
public class WhatsHotFragmentTest {

    @Test
    public void ranksArtistsByLikesAndOpensOne() throws Exception {
        Festival.write();
        LineupTabActivity activity = Robolectric.buildActivity(LineupTabActivity.class, LineupTabActivity.createIntentForTab(
                RuntimeEnvironment.getApplication(), AppSettings.LineupTab.WHATS_HOT)).setup().get();
        Festival.settle();
        WhatsHotFragment hot = null;
        // Fragments are matched by type, not by index; if none matches, hot stays null and
        // getListView fails.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WhatsHotFragment) {
                hot = (WhatsHotFragment) fragment;
            }
        }
        ListView list = hot.getListView();
        // populateItems has Robolectric create the rows as child views, so they can be read with
        // getChildAt.
        shadowOf(list).populateItems();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each name field carries its rank prefix, so joining the rows checks both the order
            // and the numbering.
            rows.append(((TextView) list.getChildAt(i).findViewById(AppResources.IdRes.lineup_list_item_name)).getText()).append('|');
        }
        // The order follows likes, not names: Ada Band, artist 2, is first.
        assertEquals("1. Ada Band|2. The Zebras|3. bo duo|", rows.toString());

        shadowOf(list).performItemClick(0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArtistDetailActivity.class.getName(), started.getComponent().getClassName());
        // Row 0 is Ada Band, so the intent carries artist id 2.
        assertEquals(2L, started.getLongExtra("OPEN_ARTIST_BY_ID", -1));
    }

    @Test
    public void myLikesShowsTheLikedArtist() throws Exception {
        Festival.write();
        // The like is stored before the activity is built, so it is already there when the likes
        // list loads.
        new ArtistLikesTableHolder(2).setLiked(true);
        LineupTabActivity activity = Robolectric.buildActivity(LineupTabActivity.class, LineupTabActivity.createIntentForTab(
                RuntimeEnvironment.getApplication(), AppSettings.LineupTab.WHATS_HOT)).setup().get();
        Festival.settle();
        ((Spinner) activity.findViewById(AppResources.IdRes.menu_spinner)).setSelection(1);
        // Settling after the switch to position 1, the user's likes, lets that list load before it
        // is read.
        Festival.settle();

        // The no-likes view stays hidden because one artist is liked.
        assertFalse(activity.findViewById(AppResources.IdRes.whats_hot_no_likes).isShown());
        // The likes list is found by the platform list id, not through a fragment.
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        shadowOf(list).populateItems();
        assertEquals(1, list.getChildCount());
        // The liked list numbers its rows too, starting from 1.
        assertEquals("1. Ada Band", ((TextView) list.getChildAt(0).findViewById(AppResources.IdRes.lineup_list_item_name)).getText().toString());
    }
}
