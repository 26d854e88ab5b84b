package com.bridania.master.preferences;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The user's scavenger hunt: the points scanned so far, whether the hunt was started (the user
 * connected or skipped connecting) and whether the prize was redeemed.
 */
public final class ScavengerHuntState {

    private final SharedPreferences prefs;

    public ScavengerHuntState(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public boolean hasStarted() {
        return prefs.getBoolean("hunt_started", false);
    }

    public void setConnectFlag() {
        prefs.edit().putBoolean("hunt_started", true).apply();
    }

    public boolean isRedeemed() {
        return prefs.getBoolean("hunt_redeemed", false);
    }

    public void setRedeemed() {
        prefs.edit().putBoolean("hunt_redeemed", true).apply();
    }

    public boolean isScanned(long poiId) {
        return prefs.getStringSet("hunt_scanned", new HashSet<String>()).contains(String.valueOf(poiId));
    }

    public void markScanned(String poiId) {
        Set<String> scanned = new HashSet<String>(prefs.getStringSet("hunt_scanned", new HashSet<String>()));
        scanned.add(poiId);
        prefs.edit().putStringSet("hunt_scanned", scanned).apply();
    }
}
