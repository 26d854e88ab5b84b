/*
 * Marks results that ModelManager.requestModel caches by key; a Resolver turns the earlier cached
 * result into a new one and is handed it back.
 */
package com.bridania.master.modelcore.cache;

public interface CachedModel {

    /**
     * Callbacks for loading, resolving and storing a CachedModel instance.
     */
    interface Resolver {

        CachedModel load();

        CachedModel resolve(CachedModel model);

        void store(CachedModel model);

    }

}
