/*
 * Holds an artist, that artist's events, and lookup maps of events and stages keyed by id, as a
 * cacheable model.
 */
package com.bridania.master.lineup.artist;

import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.cache.CachedModel;

import java.util.List;
import java.util.Map;

public final class ArtistLineupData implements CachedModel {
    public List<Event> events;
    public Artist artist;
    public Map<Long, Event> eventsById;
    public Map<Long, Stage> stagesById;
}
