/*
 * Reads one Artists row into an artist for lineup and discover lists. It also answers whether the
 * user scheduled any of the artist's events by checking each event id in turn.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.DatabaseManager;
import com.bridania.master.discover.DiscoverItem;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;
import com.bridania.master.userdata.ScheduledEventsTableHolder;

/**
 * Model for one row of Artists.
 */
public final class Artist extends Model implements DiscoverItem {

    /**
     * Likes is read into likeCount and IsLineup into a boolean; eventType is not a column and
     * stays null until a lineup sets it.
     */
    public static final ModelTable TABLE = new PlainTable("Artists", ModelType.ARTIST,
            "ArtistId INTEGER PRIMARY KEY,ArtistName TEXT,ArtistBio TEXT,ListViewImage TEXT,Likes INTEGER,"
            + "IsLineup INTEGER,SoundCloud TEXT") {
        @Override
        public Artist createModel(final Cursor cursor) {
            final Artist artist = new Artist();
            artist.artistId = getLong(cursor, "ArtistId");
            artist.name = getString(cursor, "ArtistName");
            artist.bio = getString(cursor, "ArtistBio");
            artist.imageUrl = getString(cursor, "ListViewImage");
            artist.likeCount = getLong(cursor, "Likes");
            artist.showInLineup = getBoolean(cursor, "IsLineup");
            artist.soundcloudName = getString(cursor, "SoundCloud");
            return artist;
        }
    };

    private long artistId;
    private String name;
    private long likeCount;
    public String bio;
    public String imageUrl;
    public boolean showInLineup;
    public String soundcloudName;
    /** The event type the artist is listed under, set by the lineup that shows it. */
    public EventType eventType;

    @Override
    public ModelType getModelType() {
        return ModelType.ARTIST;
    }

    @Override
    public long getId() {
        return artistId;
    }

    public String getName() {
        return name;
    }

    public long getLikeCount() {
        return likeCount;
    }

    /**
     * True when the user scheduled any event of the artist.
     */
    public boolean isScheduled() {
        // Events come in start-time order, and each id is checked through its own
        // ScheduledEventsTableHolder. The loop stops at the first scheduled event, and an artist
        // with no events is never scheduled.
        for (final long eventId : EventDao.getEventIdsForArtist(DatabaseManager.getAppDatabase(), artistId)) {
            if (new ScheduledEventsTableHolder(eventId).scheduled) {
                return true;
            }
        }
        return false;
    }
}
