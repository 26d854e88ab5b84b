/*
 * Lets the cache choose between a stored result and a fresh load.
 */
package com.bridania.master.lineup.lineup;

import com.bridania.master.model.EventType;
import com.bridania.master.modelcore.cache.CachedModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the event types the lineup can be filtered by; the subclass fills result.
 */
public abstract class LineupLoader implements CachedModel.Resolver {

    public static class LoaderResult implements CachedModel {
        public final List<EventType> eventTypes = new ArrayList<>();
    }

    public LoaderResult result;

    @Override
    public CachedModel resolve(CachedModel localModel) {
        // A cached model wins, and load runs only when there is none, so a cached result is
        // returned as it is.
        return localModel != null ? localModel : load();
    }
}
