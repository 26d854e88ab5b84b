/*
 * Reads and writes one event's row in ScheduledEvents. The constructor reads IsScheduled once.
 * setScheduled updates the field and upserts the row with IsDirty set and the current time in
 * seconds. getScheduledEventIds lists every event whose flag is 1.
 */
package com.bridania.master.userdata;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.EventDao;

import java.util.List;

/**
 * Whether the user put one event in My Schedule, a row of ScheduledEvents in the user database.
 */
public class ScheduledEventsTableHolder {

    public final long eventId;
    public boolean scheduled;

    public ScheduledEventsTableHolder(long eventId) {
        this.eventId = eventId;
        Cursor c = DatabaseManager.getUserDatabase().rawQuery("SELECT IsScheduled FROM ScheduledEvents WHERE EventId=?", new String[] { String.valueOf(eventId) });
        try {
            // Having no row at all reads the same as IsScheduled 0: not scheduled.
            scheduled = c.moveToFirst() && c.getInt(0) != 0;
        } finally {
            c.close();
        }
    }

    public final void setScheduled(boolean scheduled) {
        this.scheduled = scheduled;
        ContentValues values = new ContentValues();
        values.put("IsScheduled", scheduled ? 1 : 0);
        // IsDirty and ScheduledTime are written on every call, whether scheduling or unscheduling.
        values.put("IsDirty", 1);
        values.put("ScheduledTime", System.currentTimeMillis() / 1000);
        Database db = DatabaseManager.getUserDatabase();
        // The update runs first; when it touches no row the event has none yet, so EventId is
        // added and a row inserted. Unscheduling keeps the row with IsScheduled 0 and does not
        // delete it.
        if (db.update("ScheduledEvents", values, "EventId=?", String.valueOf(eventId)) == 0) {
            values.put("EventId", eventId);
            db.insert("ScheduledEvents", values);
        }
    }

    public static List<Long> getScheduledEventIds(Database userDatabase) {
        return EventDao.readIds(userDatabase.rawQuery("SELECT EventId FROM ScheduledEvents WHERE IsScheduled=1", null));
    }
}
