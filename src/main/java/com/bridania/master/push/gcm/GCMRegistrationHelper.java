/*
 * Records a push registration attempt once per process: the first call sets a static flag and logs
 * that registration was skipped, and later calls do nothing.
 */
package com.bridania.master.push.gcm;

import android.content.Context;
import android.util.Log;

/**
 * Registers the device for push messages. Registration needs Google Play services, which this host
 * lacks, so it is only noted once per process.
 */
public final class GCMRegistrationHelper {

    private static boolean registered;

    private GCMRegistrationHelper() {
    }

    /**
     * Synchronized, so two threads calling at the same moment still log only once.
     */
    public static synchronized void register(Context context) {
        if (!registered) {
            registered = true;
            Log.i("GCMRegistrationHelper", "Push registration skipped: no Google Play services on this host");
        }
    }
}
