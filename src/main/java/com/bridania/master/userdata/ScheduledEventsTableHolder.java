package com.bridania.master.userdata;

import android.database.Cursor;

import com.bridania.master.database.DatabaseManager;

/**
 * Whether the user scheduled one event, read from ScheduledEvents in the user database.
 */
public final class ScheduledEventsTableHolder {

    public final long eventId;
    public final boolean scheduled;

    public ScheduledEventsTableHolder(final long eventId) {
        this.eventId = eventId;
        final Cursor c = DatabaseManager.getUserDatabase().rawQuery(
                "SELECT IsScheduled FROM ScheduledEvents WHERE EventId=?", new String[] { String.valueOf(eventId) });
        try {
            scheduled = c.moveToFirst() && c.getInt(0) != 0;
        } finally {
            c.close();
        }
    }
}
