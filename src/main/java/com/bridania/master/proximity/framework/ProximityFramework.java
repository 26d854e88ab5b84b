/*
 * Keeps a process-wide started flag; start is synchronized, so concurrent calls set it and log
 * only once.
 */
package com.bridania.master.proximity.framework;

import android.util.Log;

/**
 * The beacon framework behind on-site notifications. It needs Bluetooth beacons, so on this host
 * starting it only marks it started.
 */
public final class ProximityFramework {

    private static boolean started;

    private ProximityFramework() {
    }

    public static synchronized void start() {
        // Later calls do nothing, since the flag is never reset.
        if (!started) {
            started = true;
            Log.i("ProximityFramework", "started; no beacons on this host");
        }
    }
}
