/*
 * Reports whether the runtime permission behind the location, microphone or storage features is
 * currently granted. Every public check goes through one private comparison against the support
 * library's self-permission check. Nothing is cached, so each call reflects grants or revocations
 * made since the last one.
 */
package com.bridania.master.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Whether the app holds the runtime permissions its features ask for.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    public static boolean hasLocationPermission(Context context) {
        return has(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean hasMicrophonePermission(Context context) {
        return has(context, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean hasStoragePermission(Context context) {
        return has(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static boolean has(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
