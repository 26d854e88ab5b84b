// Stand-in for Google Analytics' Tracker (see GoogleAnalytics): hits are recorded, not sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final GoogleAnalytics analytics;
    private final Map<String, String> fields = new HashMap<>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        fields.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        synchronized (analytics) {
            analytics.hits.add(hit);
        }
        Log.i("GoogleAnalytics", "hit " + hit);
    }

    public void enableAutoActivityTracking(boolean enabled) {
        // Stored as a plain field copied into every later hit; the library instead tracks
        // activities itself and adds no such field.
        fields.put("autoActivityTracking", String.valueOf(enabled));
    }

    public void enableExceptionReporting(boolean enabled) {
        fields.put("exceptionReporting", String.valueOf(enabled));
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        fields.put("&ate", enabled ? "1" : "0");
    }
}
