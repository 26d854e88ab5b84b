/*
 * Turns one day's events, or all events, into a stage-by-time text grid shown in a GridView.
 * createIntent packs the day position and an optional lineup filter. onCreate picks the matching
 * days and events from the app database and groups them into per-stage columns. It then flattens
 * the columns row by row into the cells the adapter shows.
 */
package com.bridania.master.grid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventDao;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Schedule grid of one schedule day: a column per stage, its events in time order below the
 * stage name. A day position outside the schedule days shows every event.
 */
public class GridViewActivity extends BaseActivity {

    public static Intent createIntent(Context context, int dayPosition) {
        // -3L is the filter id this class treats as no filter, covering all days and event types.
        return createIntent(context, dayPosition, -3L);
    }

    public static Intent createIntent(Context context, int dayPosition, long lineupFilterId) {
        Intent intent = new Intent(context, GridViewActivity.class);
        intent.putExtra("day_position", dayPosition);
        intent.putExtra("lineup_filter_id", lineupFilterId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int dayPosition = getIntent().getIntExtra("day_position", -1);
        long filterId = getIntent().getLongExtra("lineup_filter_id", -3L);

        Database db = DatabaseManager.getAppDatabase();
        List<ScheduleDay> days = filterId == -3L ? ScheduleDay.getAll() : ScheduleDay.getForFilter(filterId);
        List<Event> events;
        // Out-of-range positions, including the default -1, show all events with no title. With 3
        // days, position 3 falls here.
        if (dayPosition >= 0 && dayPosition < days.size()) {
            ScheduleDay day = days.get(dayPosition);
            setTitle(day.name);
            events = filterId == -3L ? EventDao.getEventsBetween(db, day.startTime, day.endTime)
                    : EventDao.getEventsForTypeBetween(db, day.startTime, day.endTime, filterId);
        } else {
            events = filterId == -3L ? EventDao.getAllEvents(db) : EventDao.getEventsForType(db, filterId);
        }

        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
        // Times are formatted in the festival's time zone, not the device's.
        timeFormat.setTimeZone(TimeUtils.festivalTimeZone);
        // LinkedHashMap keeps stages in the order their first event appears, and each column
        // starts with the stage name.
        Map<Long, List<String>> columns = new LinkedHashMap<>();
        int rows = 0;
        for (Event event : events) {
            List<String> column = columns.get(event.getStageId());
            if (column == null) {
                column = new ArrayList<>();
                column.add(EventDao.getStageName(db, event.getStageId()));
                columns.put(event.getStageId(), column);
            }
            String name = "";
            try {
                name = ((Artist) ModelManager.getInstance().getModel(Model.ModelType.ARTIST, event.getArtistId(), true)).getName();
            } catch (Exception e) {
                e.printStackTrace();
            }
            column.add(timeFormat.format(event.getStartTimeMillis()) + "\n" + name);
            // rows counts the header cell, so it equals the tallest column's cell count.
            rows = Math.max(rows, column.size());
        }

        List<String> cells = new ArrayList<>();
        for (int row = 0; row < rows; row++) {
            // GridView fills cells left to right, so cells are listed row by row, with empty
            // strings padding short columns. Example: stage A with two events and stage B with one
            // give A0 B0 A1 B1 A2 and one blank.
            for (List<String> column : columns.values()) {
                cells.add(row < column.size() ? column.get(row) : "");
            }
        }
        GridView grid = new GridView(this);
        // With no events there are no columns; using one column keeps the count valid.
        grid.setNumColumns(Math.max(1, columns.size()));
        grid.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, cells));
        setContentView(grid);
    }
}
