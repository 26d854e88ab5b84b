/*
 * Adapts a list of schedule days for a spinner, with an optional "all days" row first whose item
 * is null. offset() shifts every day position by one while that row is shown. The public
 * selectedPosition and showAllOption fields are set by callers and never changed here.
 * showAllOption should be set before the spinner reads counts, because every position moves with
 * it.
 */
package com.bridania.master.lineup.whenwhere;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.model.ScheduleDay;

import java.util.Calendar;
import java.util.List;

/**
 * Spinner of schedule days by name, with an "all days" entry first when showAllOption is set.
 */
public class ScheduleDayAdapter extends BaseAdapter {

    public final List<ScheduleDay> days;
    /**
     * Spinner position, counted with the all-days row included when it is shown.
     */
    public int selectedPosition;
    public boolean showAllOption;
    private final Context context;

    public ScheduleDayAdapter(Context context, List<ScheduleDay> days) {
        this.context = context;
        this.days = days;
    }

    /**
     * With the all-days row, position 0 is that row and day i sits at position i + 1; for example,
     * three days give a count of 4.
     */
    private int offset() {
        return showAllOption ? 1 : 0;
    }

    @Override
    public int getCount() {
        // A null day list leaves only the all-days row, or nothing at all.
        return (days == null ? 0 : days.size()) + offset();
    }

    @Override
    public ScheduleDay getItem(int position) {
        // Positions below the offset are the all-days row, so the result is null there.
        return position < offset() ? null : days.get(position - offset());
    }

    @Override
    public long getItemId(int position) {
        ScheduleDay day = getItem(position);
        // The all-days row reports id -1.
        return day == null ? -1 : day.getId();
    }

    public final ScheduleDay getSelectedDay() {
        return getItem(selectedPosition);
    }

    /**
     * The position of the day that holds the date, or the first position when none does.
     */
    public final int getPositionForDate(Calendar date) {
        // Day bounds are compared in seconds, so the calendar's milliseconds are divided by 1000.
        long seconds = date.getTimeInMillis() / 1000;
        for (int i = offset(); i < getCount(); i++) {
            ScheduleDay day = getItem(i);
            // Both ends are inclusive, and the first matching day wins if days overlap.
            if (day.startTime <= seconds && seconds <= day.endTime) {
                return i;
            }
        }
        // Position 0 is the all-days row when it is shown, and the first day otherwise.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        // A null day means the all-days row, which shows the shared string instead of a name.
        ScheduleDay day = getItem(position);
        ((TextView) convertView).setText(day == null ? context.getString(AppResources.StringRes.schedule_all_days) : day.name);
        return convertView;
    }
}
