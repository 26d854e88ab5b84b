// Stand-in for Google Play services' Google Analytics (com.google.android.gms.analytics), which
// needs Play services on a device. Trackers record their hits here instead of sending them.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    /** Every hit sent by any tracker, in order: the tracker's fields merged with the hit's. */
    public final List<Map<String, String>> hits = new ArrayList<>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * Trackers here only record hits into hits; none are dispatched to Google Analytics.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }
}
