/*
 * Opens ArtistDetailActivity for artist 2, Ada Band, in the sample festival and settles so the
 * artist is loaded before its read-more container is tapped. The tap must start ArtistBioActivity.
 * That activity is then built from the captured intent, and the HTML its WebView was given must
 * hold the artist name in an artist_name div and the bio text "Loud." before a closing div.
 */
package com.bridania.master.lineup.artist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.bridania.master.AppResources;
import com.bridania.master.lineup.Festival;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An artist's bio page, opened from "read more" on the artist's profile: the name over the bio's
 * own markup.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtistBioActivityTest {

    @Test
    public void readMoreOnTheProfileShowsTheArtistsNameAndBio() throws Exception {
        Festival.write();
        ArtistDetailActivity detail = Robolectric.buildActivity(ArtistDetailActivity.class,
                ArtistDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 2)).setup().get();
        // The profile loads in the background; tapping earlier would find no artist to pass on.
        Festival.settle();
        detail.findViewById(AppResources.IdRes.artist_detail_about_read_container).performClick();
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(ArtistBioActivity.class.getName(), started.getComponent().getClassName());

        ArtistBioActivity activity = Robolectric.buildActivity(ArtistBioActivity.class, started).setup().get();
        // The shadow keeps the data string given to the last loadDataWithBaseURL call, so the page
        // can be checked without rendering it.
        String html = shadowOf((WebView) activity.findViewById(AppResources.IdRes.artist_bio_webview)).getLastLoadDataWithBaseURL().data;
        // The whole HTML is the failure message, so a mismatch shows what was loaded.
        assertTrue(html, html.contains("<div class='artist_name'>Ada Band</div>") && html.contains("Loud.</div>"));
    }
}
