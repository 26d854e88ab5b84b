/*
 * Builds an event from one Events row through the table's createModel and exposes it through
 * getters; only seatsRemaining can be set from outside.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;

/**
 * Model for one row of Events: one performance of an artist on a stage. Times are epoch seconds.
 */
public final class Event extends Model {

    /**
     * venueCity maps to cityName and TicketsAvailable to the double seatsRemaining. Scheduled is
     * read as a count, not as a flag.
     */
    public static final ModelTable TABLE = new PlainTable("Events", ModelType.EVENT,
            "EventId INTEGER PRIMARY KEY,EventTypeId INTEGER,StageId INTEGER,ArtistId INTEGER,EventTitle TEXT,"
            + "StartTime INTEGER,EndTime INTEGER,Scheduled INTEGER,venueCity TEXT,TicketsAvailable DOUBLE") {
        @Override
        public Event createModel(final Cursor cursor) {
            final Event event = new Event();
            event.eventId = getLong(cursor, "EventId");
            event.eventTypeId = getLong(cursor, "EventTypeId");
            event.stageId = getLong(cursor, "StageId");
            event.artistId = getLong(cursor, "ArtistId");
            event.name = getString(cursor, "EventTitle");
            event.startTime = getLong(cursor, "StartTime");
            event.endTime = getLong(cursor, "EndTime");
            event.scheduledCount = getLong(cursor, "Scheduled");
            event.cityName = getString(cursor, "venueCity");
            event.seatsRemaining = getDouble(cursor, "TicketsAvailable");
            return event;
        }
    };

    private long eventId;
    private long eventTypeId;
    private long stageId;
    private long artistId;
    private String name;
    private long startTime;
    private long endTime;
    private long scheduledCount;
    private String cityName;
    public double seatsRemaining;

    @Override
    public ModelType getModelType() {
        return ModelType.EVENT;
    }

    @Override
    public long getId() {
        return eventId;
    }

    public long getArtistId() {
        return artistId;
    }

    public long getStageId() {
        return stageId;
    }

    /** The event type id, by which lineups are filtered. */
    public long getFilterId() {
        return eventTypeId;
    }

    public String getName() {
        return name;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getStartTimeMillis() {
        // Converts seconds to milliseconds: 1700 seconds gives 1700000 ms. The product is a long,
        // so epoch-second values do not overflow.
        return startTime * 1000;
    }

    public long getEndTime() {
        return endTime;
    }

    /** Reviews open when the event ends. */
    public long getReviewOpenTime() {
        // Returns endTime unchanged, so reviews open at the event's end in epoch seconds.
        return endTime;
    }

    /** How many people scheduled the event. */
    public long getScheduledCount() {
        return scheduledCount;
    }

    public String getCityName() {
        return cityName;
    }
}
