/*
 * Checks that sharing a retail POI profile sends a shortened link to the profile. setUp starts the
 * local backend through RetailTestData, points AP_SHORTENER_URL at the backend's yourls-api.php
 * with a landing-page prefix as its url parameter, and inserts the Taco Stand rows; tearDown stops
 * the backend. Each test opens POIDetailActivity for poi 10, taps one share button and waits for
 * the intent it starts.
 */
package com.bridania.master.profile;

import static com.bridania.master.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bridania.backend.FestBackend;
import com.bridania.backend.RetailRoutes;
import com.bridania.master.R;
import com.bridania.master.retail.RetailTestData;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentShareTest {

    private FestBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = RetailTestData.backend();
        // The url parameter ends in params=, and the email test checks that the long link
        // shortened starts with this prefix and names MapPinId:10.
        AppSettings.getPreferences().putString("AP_SHORTENER_URL", backend.baseUrl()
                + "/yourls-api.php?signature=S&action=shorturl&format=json&url=http://landing.example/?params=");
        RetailTestData.taqueria();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void emailShareCarriesTheShortLinkOfTheProfile() throws Exception {
        final POIDetailActivity activity = Robolectric.buildActivity(POIDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), POIDetailActivity.class).putExtra("poi_id", 10L)).setup().get();
        activity.findViewById(R.id.profile_share_email).performClick();

        final Intent[] mail = new Intent[1];
        // Polls until an activity is started, keeping the intent in a one-element array because a
        // lambda cannot assign a local variable.
        waitFor(() -> (mail[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, mail[0].getAction());
        // RetailRoutes.links records each long link the backend was asked to shorten; the newest
        // entry belongs to this share.
        String link = RetailRoutes.links.get(RetailRoutes.links.size() - 1);
        assertTrue(link, link.startsWith("http://landing.example/?params=") && link.contains("MapPinId:10"));
        // The short link is /s/ plus the index of its long link in RetailRoutes.links, e.g. /s/0
        // for the first link shortened.
        assertEquals("Check out Taco Stand!\n" + backend.baseUrl() + "/s/" + (RetailRoutes.links.size() - 1),
                mail[0].getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void facebookShareOpensTheSharePageForTheShortLink() throws Exception {
        final POIDetailActivity activity = Robolectric.buildActivity(POIDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), POIDetailActivity.class).putExtra("poi_id", 10L)).setup().get();
        activity.findViewById(R.id.profile_share_facebook).performClick();

        final Intent[] share = new Intent[1];
        waitFor(() -> (share[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, share[0].getAction());
        // The Facebook share opens a VIEW intent whose u query parameter is that same short link.
        assertEquals(backend.baseUrl() + "/s/" + (RetailRoutes.links.size() - 1), share[0].getData().getQueryParameter("u"));
    }
}
