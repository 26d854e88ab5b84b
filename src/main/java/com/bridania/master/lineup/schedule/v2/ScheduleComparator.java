/*
 * Compares events by start time only, earlier first; equal start times compare as equal, so a
 * stable sort keeps their original order.
 */
package com.bridania.master.lineup.schedule.v2;

import android.app.Activity;

import com.bridania.master.model.Event;

import java.util.Comparator;

/**
 * Orders events by start time.
 */
public class ScheduleComparator implements Comparator<Event> {

    public ScheduleComparator(Activity activity) {
    }

    @Override
    public int compare(Event lhs, Event rhs) {
        return Long.compare(lhs.getStartTime(), rhs.getStartTime());
    }
}
