/*
 * Binds an event to a recycled row view through ViewHolder, which caches the child views once per
 * inflated row. bind fills every field on each call, so nothing from a row's previous event
 * survives recycling. The My Schedule state is read through ScheduledEventsTableHolder at bind
 * time and written back on tap. tintToggle keeps the icon's selected state and colour in step with
 * that state.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.database.Database;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventDao;
import com.bridania.master.userdata.ScheduledEventsTableHolder;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One event row: artist image and name, start time, stage, and the My Schedule toggle.
 */
public final class EventListItem {

    /**
     * Built once per inflated row and stored by the caller as the view's tag.
     */
    public static final class ViewHolder {
        public final ImageView image;
        public final TextView name;
        public final TextView time;
        public final TextView stage;
        public final ImageView scheduleToggle;

        public ViewHolder(View view) {
            image = (ImageView) view.findViewById(AppResources.IdRes.event_list_item_image);
            name = (TextView) view.findViewById(AppResources.IdRes.event_list_item_name);
            time = (TextView) view.findViewById(AppResources.IdRes.event_list_item_time);
            stage = (TextView) view.findViewById(AppResources.IdRes.event_list_item_stage);
            scheduleToggle = (ImageView) view.findViewById(AppResources.IdRes.event_list_item_schedule_toggle);
        }
    }

    /**
     * With showScheduleToggle, a tap on the toggle adds the event to My Schedule or removes it.
     */
    public static void bind(final ViewHolder holder, final Event event, Artist artist, Database database,
                            ImageLoader imageLoader, final Context context, boolean showScheduleToggle) {
        // Falls back to the event's own name when artist is null.
        holder.name.setText(artist != null ? artist.getName() : event.getName());
        // Times are shown in the festival time zone, not the device's, with the default locale's
        // AM/PM text; a start at 21:30 there shows as 9:30 PM.
        SimpleDateFormat format = new SimpleDateFormat("h:mm a", Locale.getDefault());
        format.setTimeZone(TimeUtils.festivalTimeZone);
        holder.time.setText(format.format(event.getStartTimeMillis()));
        holder.stage.setText(EventDao.getStageName(database, event.getStageId()));
        // The placeholder is set first, so a recycled row does not keep the earlier artist's
        // picture while the new one loads, or at all when artist is null.
        holder.image.setImageResource(AppResources.AppDrawables.list_view_default_ic);
        if (artist != null) {
            imageLoader.displayImage(artist.imageUrl, holder.image);
        }
        holder.scheduleToggle.setVisibility(showScheduleToggle ? View.VISIBLE : View.GONE);
        if (showScheduleToggle) {
            // A new holder per bind reads the current scheduled flag. The click listener closes
            // over it, passes the negated flag to setScheduled, and repaints from the holder's
            // flag afterwards.
            final ScheduledEventsTableHolder scheduled = new ScheduledEventsTableHolder(event.getId());
            tintToggle(holder.scheduleToggle, scheduled.scheduled, context);
            holder.scheduleToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scheduled.setScheduled(!scheduled.scheduled);
                    tintToggle(holder.scheduleToggle, scheduled.scheduled, context);
                }
            });
        }
    }

    private static void tintToggle(ImageView toggle, boolean scheduled, Context context) {
        // Selected state and colour filter are always set together, so both reflect the same flag.
        toggle.setSelected(scheduled);
        toggle.setColorFilter(context.getResources().getColor(scheduled
                ? AppResources.ColorRes.lineup_list_item_scheduled : AppResources.ColorRes.lineup_list_item_not_scheduled));
    }
}
