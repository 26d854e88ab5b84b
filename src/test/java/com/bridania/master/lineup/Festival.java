/*
 * Shared test fixture for the lineup screens. write inserts a fixed festival into the app database
 * through row, and settle pumps the main looper while background loads finish. The data has two
 * stages, three lineup artists and three Music events on Friday, one, two and three hours after
 * the day starts. Only events 100 and 102 have schedule items.
 */
package com.bridania.master.lineup;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;

import com.bridania.master.database.DatabaseManager;

/**
 * A small festival written into the app database, and a wait for the app's background loads.
 */
public final class Festival {

    /** Friday runs from 1000000 to 1086399 (epoch s). */
    public static void write() {
        row("EventTypes", "EventTypeId", 5, "EventTypeName", "Music", "SortOrder", 1);
        row("Stages", "StageId", 10, "StageName", "Main Stage", "StageOrder", 1, "StageDescription", "The big one");
        row("Stages", "StageId", 11, "StageName", "Barn", "StageOrder", 2);
        row("ScheduleDays", "ScheduleDayId", 1, "DayName", "Fri", "StartTime", 1000000, "EndTime", 1086399);
        row("Artists", "ArtistId", 1, "ArtistName", "The Zebras", "Likes", 4, "IsLineup", 1);
        row("Artists", "ArtistId", 2, "ArtistName", "Ada Band", "Likes", 7, "IsLineup", 1, "ArtistBio", "Loud.");
        row("Artists", "ArtistId", 3, "ArtistName", "bo duo", "Likes", 3, "IsLineup", 1);
        // Event start times are 3600, 7200 and 10800 s after Friday's start, which gives the time
        // order Ada, Bo, Zebras.
        row("Events", "EventId", 100, "ArtistId", 2, "StageId", 10, "EventTypeId", 5, "EventTitle", "Ada live", "StartTime", 1003600);
        row("Events", "EventId", 101, "ArtistId", 3, "StageId", 11, "EventTypeId", 5, "EventTitle", "Bo live", "StartTime", 1007200);
        row("Events", "EventId", 102, "ArtistId", 1, "StageId", 10, "EventTypeId", 5, "EventTitle", "Zebras live", "StartTime", 1010800);
        // Only Ada's and the Zebras' events are scheduled; Bo live is not.
        row("ScheduleItem", "ScheduleItemId", 500, "EventId", 100);
        row("ScheduleItem", "ScheduleItemId", 502, "EventId", 102);
    }

    /**
     * Takes alternating column names and values; an odd count leaves a key without a value, and
     * reading i + 1 throws.
     */
    public static void row(String table, Object... keysAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Every value is stored through String.valueOf, so numbers reach the table as their
            // text.
            values.put((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
        }
        DatabaseManager.getAppDatabase().insert(table, values);
    }

    /** Lets the model loads and other background tasks finish and post their results. */
    public static void settle() throws InterruptedException {
        // Sixty rounds of a 10 ms sleep and an idle, about 600 ms in all, give background threads
        // time to post results and let the main looper run each post.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
