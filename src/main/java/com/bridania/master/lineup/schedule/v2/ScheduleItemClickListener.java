/*
 * Click listener for schedule lists that opens the artist detail screen for event rows. It uses
 * the activity passed to the constructor to build and start the intent.
 */
package com.bridania.master.lineup.schedule.v2;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.model.Event;

/**
 * Opens the artist of the tapped event row; header rows are ignored.
 */
public class ScheduleItemClickListener implements AdapterView.OnItemClickListener {

    private final Activity activity;

    public ScheduleItemClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // The instanceof check lets non-event rows, such as separators from a composite adapter,
        // pass without a cast failure; null items fail it too.
        if (item instanceof Event) {
            Event event = (Event) item;
            activity.startActivity(ArtistDetailActivity.createIntent(activity, event.getArtistId(), event.getId()));
        }
    }
}
