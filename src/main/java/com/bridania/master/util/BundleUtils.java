/*
 * Looks up a key across several Bundles and takes the value from the first non-null bundle that
 * contains it.
 */
package com.bridania.master.util;

import android.os.Bundle;

public final class BundleUtils {

    public static <T> T getValue(String key, Bundle... bundles) {
        Object value = getValueOrDefault(key, null, bundles);
        // This also throws when the key is present but mapped to null.
        if (value == null) {
            throw new IllegalArgumentException("Key '" + key + "' not contained in bundles.");
        }
        return (T) value;
    }

    public static <T> T getValueOrDefault(String key, T fallback, Bundle... bundles) {
        Bundle bundle = null;
        for (Bundle b : bundles) {
            if (b != null && b.containsKey(key)) {
                bundle = b;
                break;
            }
        }
        return bundle != null ? (T) bundle.get(key) : fallback;
    }
}
