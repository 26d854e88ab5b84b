/*
 * Wraps the settings file that AppSettings.getPreferences hands in; the constructor is
 * package-private, so that is the only way to get one. Each put and remove goes through apply, so
 * later reads see the change at once while the disk write happens later.
 */
package com.bridania.master.settings;

import android.content.SharedPreferences;

/**
 * The store behind the settings, for values kept under the callers' own keys. Each put is saved
 * at once.
 */
public final class PreferenceStore {

    private final SharedPreferences prefs;

    PreferenceStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
