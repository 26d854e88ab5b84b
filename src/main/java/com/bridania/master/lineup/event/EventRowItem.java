/*
 * Supplies the time-slot headers for a sectioned event list. isNewSection decides where a header
 * goes by comparing neighbouring events, and getSectionView draws the header for the event that
 * starts the section.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.CompositeListAdapter;
import com.bridania.master.model.Event;
import com.bridania.master.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Starts a time-slot section when an event starts at another time than the one before it, and
 * draws that start time as the section header.
 */
public final class EventRowItem implements CompositeListAdapter.SectionHeaderProvider<Event> {

    private final LayoutInflater inflater;

    public EventRowItem(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean isNewSection(Event previous, Event current) {
        // Only neighbours are compared, so events with equal start times share a section only if
        // they are adjacent. Start times 20:00, 20:00, 21:00, 20:00 give four rows under three
        // headers.
        return previous == null || previous.getStartTime() != current.getStartTime();
    }

    @Override
    public View getSectionView(Event event, View convertView) {
        if (convertView == null) {
            convertView = inflater.inflate(AppResources.LayoutIds.list_separator_default, null);
        }
        // Uses the same format and festival time zone as the rows' start times, so a header
        // matches the times beneath it.
        SimpleDateFormat format = new SimpleDateFormat("h:mm a", Locale.getDefault());
        format.setTimeZone(TimeUtils.festivalTimeZone);
        ((TextView) convertView.findViewById(AppResources.IdRes.text)).setText(format.format(event.getStartTimeMillis()));
        return convertView;
    }
}
