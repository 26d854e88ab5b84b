package com.bridania.master.lineup.artist;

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

/**
 * An artist's bio page: the name over the bio's own markup.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtistBioActivityTest {

    @Test
    public void showsTheArtistsNameAndBio() {
        Festival.write();
        ArtistBioActivity activity = Robolectric.buildActivity(ArtistBioActivity.class,
                new Intent().putExtra("OPEN_ARTIST_BY_ID", 2L)).setup().get();
        String html = shadowOf((WebView) activity.findViewById(AppResources.IdRes.artist_bio_webview)).getLastLoadData().data;
        assertTrue(html, html.contains("<div class='artist_name'>Ada Band</div>") && html.contains("Loud.</div>"));
    }
}
