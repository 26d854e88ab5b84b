/*
 * Checks that analytics calls reach the analytics library as hits. Each screen view and each event
 * is sent twice, once to the app's tracker and once to an aggregate one. Showing the landing
 * screen must also record a screen view under its name.
 */
package com.bridania.master.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bridania.master.LandingActivity;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void screensAndEventsReachTheAppAndAggregateTrackers() {
        Context context = RuntimeEnvironment.getApplication();
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(context).hits;
        // The hit list belongs to a shared instance, so it is emptied first to count only this
        // test's hits.
        hits.clear();

        Analytics.trackScreenDetail(context, "Artist Detail", "Foo");
        Analytics.trackEventWithLabel(context, "Onboarding Social", "On", "Facebook");

        // Two calls times two trackers gives four hits: indexes 0 and 1 are the screen view for
        // the app and aggregate trackers, and 2 and 3 are the event for each.
        assertEquals(4, hits.size());
        Map<String, String> appScreen = hits.get(0);
        assertEquals("screenview", appScreen.get("&t"));
        // The screen name and its detail are joined with a colon and a space.
        assertEquals("Artist Detail: Foo", appScreen.get("&cd"));
        assertEquals("UA-00000000-1", appScreen.get("&tid"));
        assertEquals("County Fair", appScreen.get("&an"));
        assertEquals("Aggregate", hits.get(1).get("&an"));
        Map<String, String> appEvent = hits.get(2);
        assertEquals("Onboarding Social", appEvent.get("&ec"));
        assertEquals("On", appEvent.get("&ea"));
        assertEquals("Facebook", appEvent.get("&el"));
        // The call passes no value, and the hit carries "0".
        assertEquals("0", appEvent.get("&ev"));
    }

    @Test
    public void aScreenIsTrackedUnderItsNameWhenShown() {
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).hits;
        hits.clear();
        // Setup runs create, start and resume, and that records the screen view checked next.
        Robolectric.buildActivity(LandingActivity.class).setup();
        assertTrue(hits.stream().anyMatch(hit -> "screenview".equals(hit.get("&t")) && "Landing".equals(hit.get("&cd"))));
    }
}
