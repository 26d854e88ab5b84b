/*
 * Handles a pick in the schedule day spinner by narrowing the stage fragment's event data source
 * to the chosen day, or to no day bounds when the leading entry of a list with the "all" option is
 * picked, then has the fragment rebuild its schedule rows. It reads and writes the fragment's
 * stage and eventAdapter fields directly, so it only works once both are set.
 */
package com.bridania.master.lineup.stage;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.bridania.master.lineup.whenwhere.ScheduleDayAdapter;
import com.bridania.master.model.ScheduleDay;

/**
 * Listener that handles spinner clicks
 */
final class ScheduleSpinnerListener implements AdapterView.OnItemSelectedListener {
    final StageFragment fragment;
    final ScheduleDayAdapter adapter;

    ScheduleSpinnerListener(StageFragment fragment, ScheduleDayAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // The pick is recorded on the adapter first, so it is kept even when the reload below is
        // skipped.
        adapter.selectedPosition = position;

        // With the "all" option present, entry 0 is not a ScheduleDay, so it is handled here
        // before the cast below can be reached.
        if (adapter.showAllOption && position == 0 && fragment.stage != null && fragment.eventAdapter != null) { //show all
            fragment.eventAdapter.setDayRange(fragment.stage.getId(), null, null);
            fragment.loadEvents();
        } else { //just this one day
            // The same day is passed as both start and end; for example, picking the entry for the
            // third day limits the list to that one day.
            ScheduleDay day = (ScheduleDay) parent.getItemAtPosition(position);
            if (fragment.eventAdapter != null && fragment.stage != null) {
                fragment.eventAdapter.setDayRange(fragment.stage.getId(), day, day);
                fragment.loadEvents();
            } else {
                Log.e(StageFragment.TAG, "Stage or mAdapter is null!");
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) { }
}
