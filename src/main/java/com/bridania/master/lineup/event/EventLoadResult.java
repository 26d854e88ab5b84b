/*
 * Builds the event list and artist map that the event adapters and the participants screen read
 * together. load turns ids into Event models, then create pairs each event with its artist. Each
 * distinct artist is fetched only once through ModelManager. Any failure for one item is printed
 * and skipped, so the result can hold fewer events than were asked for, and each kept event had
 * its artist loaded.
 */
package com.bridania.master.lineup.event;

import com.bridania.master.database.Database;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.CachedModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Events with their artists by artist id. Events whose artist cannot be loaded are left out.
 */
public class EventLoadResult implements CachedModel {

    public List<Event> events = new ArrayList<>();
    public Map<Long, Artist> artistsById = new HashMap<>();

    /**
     * Keeps the given events (none for null) in their order.
     */
    public static EventLoadResult create(List<Event> events, Database database) {
        EventLoadResult result = new EventLoadResult();
        if (events == null) {
            return result;
        }
        ModelManager modelManager = ModelManager.getInstance();
        for (Event event : events) {
            try {
                // Artists are cached per result: three events by the same artist cause one
                // getModel call and one map entry.
                Artist artist = result.artistsById.get(event.getArtistId());
                if (artist == null) {
                    artist = (Artist) modelManager.getModel(Model.ModelType.ARTIST, event.getArtistId(), true);
                    // A null artist throws here, before the event is added, which is how such
                    // events are left out.
                    result.artistsById.put(artist.getId(), artist);
                }
                result.events.add(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Loads the events of the given ids; ids with no event are skipped.
     */
    public static EventLoadResult load(List<Long> eventIds, Database database) {
        List<Event> events = new ArrayList<>();
        for (long eventId : eventIds) {
            try {
                // Each id is fetched on its own, so one failing id drops only that event; the
                // order follows eventIds.
                events.add((Event) ModelManager.getInstance().getModel(Model.ModelType.EVENT, eventId, true));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return create(events, database);
    }
}
