/*
 * Stores the on-site notification switch in default shared preferences and reports on-site
 * presence; enabling saves the switch and then starts the framework.
 */
package com.bridania.master.proximity;

import android.content.Context;
import android.preference.PreferenceManager;

import com.bridania.master.proximity.framework.ProximityFramework;
import com.bridania.master.util.AppContext;

/**
 * Whether the user turned on on-site (beacon) notifications, and whether the device is on site.
 */
public final class ProximityConfig {

    private static final String KEY = "proximity_enabled";

    private ProximityConfig() {
    }

    public static void enableProximity(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY, true).apply();
        ProximityFramework.start();
    }

    public static boolean isEnabled() {
        // Reads through the application context, so callers need no context of their own.
        return PreferenceManager.getDefaultSharedPreferences(AppContext.appContext).getBoolean(KEY, false);
    }

    /**
     * On site means a festival beacon is in range; with no beacons on this host it never is.
     */
    public static boolean isOnSite() {
        // Always false, whatever the preferences say.
        return false;
    }
}
