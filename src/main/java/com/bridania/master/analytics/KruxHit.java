/*
 * Collects a page name and ordered parameters for one audience hit and writes them to the log when
 * sent.
 */
package com.bridania.master.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One Krux audience hit: a page name and labelled parameters. Krux's collector is an outside
 * address, so a sent hit is logged, not posted.
 */
final class KruxHit {

    public String page;
    /**
     * Insertion order is kept in the log line; adding a label again replaces its value.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public KruxHit addParam(String label, String value) {
        params.put(label, value);
        return this;
    }

    public void send() {
        Log.i("Krux", "hit page=" + page + " " + params);
    }
}
