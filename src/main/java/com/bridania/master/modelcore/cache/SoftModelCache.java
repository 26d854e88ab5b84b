/*
 * Hands out the cache map for the current app id, creating an empty HashMap the first time an id
 * is seen and keeping each map in a static SparseArray that nothing here ever clears.
 */
package com.bridania.master.modelcore.cache;

import android.util.SparseArray;

import com.bridania.master.settings.AppSettings;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public final class SoftModelCache {

    private static final SparseArray<Map<String, SoftReference<CachedModel>>> cache = new SparseArray<>();

    public static Map<String, SoftReference<CachedModel>> currentMap() {
        final int appId = AppSettings.getInstance().getAppId();

        Map<String, SoftReference<CachedModel>> map = cache.get(appId);

        if (map == null) {
            map = new HashMap<>();
            cache.put(appId, map);
        }

        return map;
    }

}
