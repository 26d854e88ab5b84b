/*
 * Lineup limited to the single event type passed as lineup_filter_id, with the options menu turned
 * off.
 */
package com.bridania.master.lineup.lineup;

import android.os.Bundle;

import com.bridania.master.util.BundleUtils;

import java.util.ArrayList;
import java.util.List;

public class SingleEventTypeLineupFragment extends IncludeLineupFragment {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    protected final List<Long> getEventTypeIds() {
        List<Long> eventTypeIdsList = new ArrayList<>();
        // One-element list; without the argument it holds the default -3.
        eventTypeIdsList.add(BundleUtils.getValueOrDefault("lineup_filter_id", -3L, getArguments()));
        return eventTypeIdsList;
    }

    @Override
    protected final String getDefaultTag() {
        return SingleEventTypeLineupFragment.class.getSimpleName();
    }
}
