/*
 * Backs a list of event rows with an EventLoadResult: getCount, getItem and getView all index
 * result.events, and artist details come from result.artistsById. setDayRange replaces result from
 * the database and refreshes the list, so positions are only valid against the current result. All
 * rows share one ImageLoader. open and close start and stop it, and getView creates one on demand,
 * so the adapter can still draw rows if open was never called. Row binding is handed to
 * EventListItem with the schedule toggle shown.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.ItemListAdapter;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventDao;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Event rows of a load result. A tap on a row opens its artist with that event.
 */
public class EventDataSource extends ItemListAdapter {

    /**
     * Public, and replaced as a whole by setDayRange rather than changed in place.
     */
    public EventLoadResult result;
    private ImageLoader imageLoader;

    public EventDataSource(EventLoadResult result) {
        this.result = result;
    }

    /**
     * Starts loading images for the rows.
     */
    public final void open() {
        // Replaces any current loader with a fresh one, then redraws so the visible rows request
        // their images.
        imageLoader = new ImageLoader();
        notifyDataSetChanged();
    }

    /**
     * Stops the image loading of the rows.
     */
    public final void close() {
        if (imageLoader != null) {
            imageLoader.shutdown();
            imageLoader = null;
        }
    }

    /**
     * Keeps the stage's events between the start of the first day and the end of the last; null
     * days keep all of them.
     */
    public final void setDayRange(long stageId, ScheduleDay first, ScheduleDay last) {
        Database db = DatabaseManager.getAppDatabase();
        List<Event> events = new ArrayList<>();
        for (Event event : EventDao.getEventsForStage(db, stageId)) {
            // Both bounds are inclusive and only the start time is tested. With first.startTime
            // 1000 and last.endTime 5000, an event starting at 5000 is kept even if it ends later,
            // and one starting at 999 is dropped.
            if (first == null || last == null || (event.getStartTime() >= first.startTime && event.getStartTime() <= last.endTime)) {
                events.add(event);
            }
        }
        result = EventLoadResult.create(events, db);
        notifyDataSetChanged();
    }

    public final Event getEvent(int position) {
        return result.events.get(position);
    }

    @Override
    public int getCount() {
        return result.events.size();
    }

    @Override
    public Object getItem(int position) {
        return getEvent(position);
    }

    /**
     * The id of the event's schedule entry, which the stage schedule maps back to the event; -1
     * when it has none.
     */
    @Override
    public long getItemId(int position) {
        // Runs one query per call. With no matching ScheduleItem row the id is -1, so all such
        // rows share that id.
        Cursor c = DatabaseManager.getAppDatabase().rawQuery("SELECT ScheduleItemId FROM ScheduleItem WHERE EventId=?",
                new String[] { String.valueOf(getEvent(position).getId()) });
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();
        if (convertView == null) {
            // Inflated without a parent. The holder stored as the tag lets recycled views skip the
            // findViewById lookups.
            convertView = LayoutInflater.from(context).inflate(AppResources.LayoutIds.event_list_item, null);
            convertView.setTag(new EventListItem.ViewHolder(convertView));
        }
        // Covers rows drawn after close or before open. The loader made here is the one that close
        // later shuts down.
        if (imageLoader == null) {
            imageLoader = new ImageLoader();
        }
        final Event event = getEvent(position);
        EventListItem.bind((EventListItem.ViewHolder) convertView.getTag(), event, result.artistsById.get(event.getArtistId()),
                DatabaseManager.getAppDatabase(), imageLoader, context, true);
        // A new listener is set on every bind, so a recycled view opens the event it now shows and
        // not its earlier one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(ArtistDetailActivity.createIntent(context, event.getArtistId(), event.getId()));
            }
        });
        return convertView;
    }
}
