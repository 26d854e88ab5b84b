/*
 * Returns the ModelStore for the current app id, creating and registering a new one on the first
 * request, so repeated calls for one id share the same store.
 */
package com.bridania.master.modelcore.store;

import android.util.SparseArray;

import com.bridania.master.settings.AppSettings;

public final class ModelInstances {

    // One store per app id
    private static SparseArray<ModelStore> instances = new SparseArray<>();

    public static ModelStore current() {
        final int appId = AppSettings.getInstance().getAppId();

        ModelStore store = instances.get(appId);

        if (store == null) {
            store = new ModelStore();
            instances.put(appId, store);
        }

        return store;
    }

}
