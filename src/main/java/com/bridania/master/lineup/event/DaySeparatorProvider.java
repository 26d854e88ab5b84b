/*
 * Supplies the day header rows for a sectioned event list. The composite adapter calls
 * isNewSection to ask whether an event starts a new day, and getSectionView to draw that day's
 * header. Both map an event's start time to a schedule day by scanning the day list copied once in
 * the constructor. The header shows the day's start date, formatted for the app language in the
 * festival time zone.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.CompositeListAdapter;
import com.bridania.master.model.Event;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.util.LocaleHelper;
import com.bridania.master.util.LocaleHelper.Iso3Language;
import com.bridania.master.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class DaySeparatorProvider implements CompositeListAdapter.SectionHeaderProvider<Event> {

    private final LayoutInflater inflater;
    private final List<ScheduleDay> scheduleDays;
    private Context context;

    public DaySeparatorProvider(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.scheduleDays = new ArrayList<>();
        // The days are copied once here and never reloaded, so findDay sees only the days that
        // existed when this provider was built.
        this.scheduleDays.addAll(ScheduleDay.getAll());

        this.context = context;
    }

    /**
     * Returns the first day in list order whose range contains the time, or null when no day does.
     * Both ends are inclusive, so a time equal to one day's end and the next day's start goes to
     * the earlier day in the list.
     */
    private ScheduleDay findDay(final long time) {

        ScheduleDay day = null;
        for (ScheduleDay scheduleDay : scheduleDays) {
            if (scheduleDay.startTime <= time && time <= scheduleDay.endTime) {
                day = scheduleDay;
                break;
            }
        }

        return day;
    }

    /**
     * The value 9 stands for "in no schedule day", and isNewSection checks for that value.
     */
    private long dayIdFor(final long time) {

        ScheduleDay day = findDay(time);
        if (day == null) {
            return 9;
        }

        return day.getId();
    }

    /**
     * A null event always counts as a new section. Otherwise previousData is dereferenced, so
     * callers must pass a previous event. The result is true only when both events fall in known
     * days and those days differ: day ids 2 and 3 give true, 2 and 2 give false, and 2 and 9 give
     * false.
     */
    @Override
    public final boolean isNewSection(Event data, Event previousData) {

        boolean isNewSection = true;

        if (data != null) {

            final long dataDayId = dayIdFor(data.getStartTime());
            final long previousDataDayId = dayIdFor(previousData.getStartTime());

            if (dataDayId == 9 || previousDataDayId == 9) {
                isNewSection = false;
            } else if (dataDayId == previousDataDayId) {
                isNewSection = false;
            }
        }

        return isNewSection;
    }

    @Override
    public final View getSectionView(Event data, View convertView) {

        View view = convertView;
        if (view == null) {
            // A recycled view is reused as is; otherwise a new one is inflated without a parent.
            view = inflater.inflate(AppResources.LayoutIds.list_separator_day, null);
        }

        ScheduleDay day = findDay(data.getStartTime());

        TextView textView = (TextView) view.findViewById(AppResources.IdRes.text);

        SimpleDateFormat dateFormat;

        // Every branch uses the default locale for day and month names, so the language only picks
        // field order and punctuation. Any language not listed falls back to the English pattern.
        Iso3Language language = LocaleHelper.getCurrentLanguage();
        if(language == Iso3Language.ENGLISH) {
            dateFormat = new SimpleDateFormat("EEEE, MMMM dd", Locale.getDefault());
        }else if(language == Iso3Language.SPANISH) {
            dateFormat = new SimpleDateFormat("EEEE, dd  'de' MMMM", Locale.getDefault());
        }else if(language == Iso3Language.PORTUGUESE) {
            dateFormat = new SimpleDateFormat("EEEE, dd MMMM", Locale.getDefault());
        }else if(language == Iso3Language.FRENCH) {
            dateFormat = new SimpleDateFormat("EEEE dd MMMM", Locale.getDefault());
        }else if(language == Iso3Language.GERMAN) {
            dateFormat = new SimpleDateFormat("EEEE, dd. MMMM", Locale.getDefault());
        }else if(language == Iso3Language.FINNISH) {
            dateFormat = new SimpleDateFormat("EEEE dd. MMMM", Locale.getDefault());
        }else if(language == Iso3Language.CROATIAN) {
            dateFormat = new SimpleDateFormat("EEEE dd. MMMM", Locale.getDefault());
        }else {
            dateFormat = new SimpleDateFormat("EEEE, MMMM dd", Locale.getDefault());
        }
        // With the festival zone set, the header shows the festival's calendar date rather than
        // the device's date for the same instant.
        dateFormat.setTimeZone(TimeUtils.festivalTimeZone);

        String dateText;
        // Events outside any schedule day show their own start date. Otherwise the day's start in
        // seconds is used: 1500000000 becomes 1500000000000 ms.
        if (day == null) {
            dateText = dateFormat.format(data.getStartTimeMillis());
        } else {
            dateText = dateFormat.format(day.startTime * 1000);
        }
        textView.setText(dateText);

        return view;
    }
}
