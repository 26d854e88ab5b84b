/*
 * Reads festival days from the app database. The three static queries share one SELECT and ORDER
 * and differ only in their EXISTS filter, and read runs the SQL and turns each row into a
 * ScheduleDay through TABLE. Lists come back sorted by SortOrder, then by start time, and each day
 * appears once however many events match it.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.DatabaseManager;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Model for one row of ScheduleDays: a festival day from startTime to endTime (epoch seconds,
 * both inclusive).
 */
public final class ScheduleDay extends Model {

    /**
     * SortOrder is stored and used for ordering but is not copied into the model.
     */
    public static final ModelTable TABLE = new PlainTable("ScheduleDays", null,
            "ScheduleDayId INTEGER PRIMARY KEY,DayName TEXT,StartTime INTEGER,EndTime INTEGER,SortOrder INTEGER") {
        @Override
        public ScheduleDay createModel(final Cursor cursor) {
            final ScheduleDay day = new ScheduleDay();
            day.dayId = getLong(cursor, "ScheduleDayId");
            day.name = getString(cursor, "DayName");
            day.startTime = getLong(cursor, "StartTime");
            day.endTime = getLong(cursor, "EndTime");
            return day;
        }
    };

    private static final String SELECT = "SELECT * FROM ScheduleDays d";
    private static final String ORDER = " ORDER BY d.SortOrder, d.StartTime";

    private long dayId;
    public String name;
    public long startTime;
    public long endTime;

    /**
     * With a null type, two models of null type are told apart by id alone in equals.
     */
    @Override
    public ModelType getModelType() {
        return null;
    }

    @Override
    public long getId() {
        return dayId;
    }

    public static List<ScheduleDay> getAll() {
        return read(SELECT + ORDER, null);
    }

    /** The days on which an event of the given event type starts. */
    public static List<ScheduleDay> getForFilter(final long eventTypeId) {
        // An event counts for a day when its start lies inside the day, both ends included: an
        // event starting at 1000 matches a day from 900 to 1000 but not one starting at 1001.
        return read(SELECT + " WHERE EXISTS (SELECT 1 FROM Events e WHERE e.EventTypeId=? AND e.StartTime"
                + " BETWEEN d.StartTime AND d.EndTime)" + ORDER, new String[] { String.valueOf(eventTypeId) });
    }

    /** The days on which an event on the given stage starts. */
    public static List<ScheduleDay> getForStage(final long stageId) {
        return read(SELECT + " WHERE EXISTS (SELECT 1 FROM Events e WHERE e.StageId=? AND e.StartTime"
                + " BETWEEN d.StartTime AND d.EndTime)" + ORDER, new String[] { String.valueOf(stageId) });
    }

    private static List<ScheduleDay> read(final String sql, final String[] args) {
        final List<ScheduleDay> days = new ArrayList<>();
        // The query runs on the calling thread, and the finally closes the cursor even when
        // createModel throws.
        final Cursor c = DatabaseManager.getAppDatabase().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                days.add((ScheduleDay) TABLE.createModel(c));
            }
        } finally {
            c.close();
        }
        return days;
    }
}
