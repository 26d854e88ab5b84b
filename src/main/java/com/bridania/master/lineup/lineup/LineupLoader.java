package com.bridania.master.lineup.lineup;

import com.bridania.master.model.EventType;
import com.bridania.master.modelcore.cache.Model2;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the event types the lineup can be filtered by; the subclass fills result.
 */
public abstract class LineupLoader implements Model2.Resolver {

    public static class LoaderResult implements Model2 {
        public final List<EventType> eventTypes = new ArrayList<>();
    }

    public LoaderResult result;

    @Override
    public Model2 resolve(Model2 localModel) {
        return localModel != null ? localModel : load();
    }
}
