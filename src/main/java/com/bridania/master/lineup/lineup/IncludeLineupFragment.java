/*
 * Narrows the base lineup to a fixed set of event types supplied by the subclass, used both for
 * the selection map and for the loader.
 */
package com.bridania.master.lineup.lineup;

import java.util.List;
import java.util.Map;

/**
 * A lineup of the event types that getEventTypeIds names, kept apart under getDefaultTag.
 */
public abstract class IncludeLineupFragment extends LineupFragment {

    protected abstract List<Long> getEventTypeIds();

    protected abstract String getDefaultTag();

    @Override
    protected String getFragmentTag() {
        return getDefaultTag();
    }

    @Override
    public Map<Long, Boolean> buildEventTypeSelection() {
        // Only keys already in the base map are set and none are added. Base {1, 2, 3} with
        // getEventTypeIds [3, 7] yields {1=false, 2=false, 3=true}.
        Map<Long, Boolean> selection = super.buildEventTypeSelection();
        for (Long eventTypeId : selection.keySet()) {
            selection.put(eventTypeId, getEventTypeIds().contains(eventTypeId));
        }
        return selection;
    }

    @Override
    protected EventTypeLineupLoader createEventTypeLoader() {
        // The loader gets the same id list and tag as the selection, so what is loaded matches
        // what is marked selected.
        return new EventTypeLineupLoader(getEventTypeIds(), false, getDefaultTag());
    }
}
