/*
 * Lists the event types that have at least one event, sorted by name, and passes a clicked row's
 * item id to the host's EventTypeListener. Data comes through ModelManager.requestModel, keyed by
 * the class name, with this fragment as the resolver. load fills the eventTypes field and returns
 * null, resolve calls load only while that field is unset, and store builds the adapter from the
 * field. The list therefore travels through the field, not through the model passed to store.
 */
package com.bridania.master.lineup.event;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.EventDao;
import com.bridania.master.model.EventType;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.CachedModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class EventTypesFragment extends BaseListFragment implements CachedModel.Resolver {

    private static final String logTag = EventTypesFragment.class.getSimpleName();

    private ArrayList<EventType> eventTypes;
    private EventTypeListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        listener = getCallback(EventTypeListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.event_types_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ModelManager.getInstance().requestModel(EventTypesFragment.class.getSimpleName(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public final void onListItemClick(ListView l, View v, int position, long itemId) {
        super.onListItemClick(l, v, position, itemId);
        
        // The row's adapter item id is passed to the listener as the event type id.
        listener.onEventTypeSelected(itemId);
    }

    public interface EventTypeListener {
        void onEventTypeSelected(long eventTypeId);
    }

    @Override
    public final CachedModel load() {
        Database database = DatabaseManager.getAppDatabase();
        List<Long> eventTypeIds = EventDao.getEventTypeIds(database);
        ModelManager modelManager = ModelManager.getInstance();
        ArrayList<EventType> eventTypeList = new ArrayList<EventType>();

        for (Long eventTypeId : eventTypeIds) {
            // Types with no events are skipped, and a type whose model fails to load is printed
            // and left out.
            if (EventDao.getEventsForType(database, eventTypeId.longValue()).size() > 0) {
                try {
                    eventTypeList.add((EventType)modelManager.getModel(Model.ModelType.EVENT_TYPE, eventTypeId.longValue(), true));
                } catch (Exception e) { e.printStackTrace(); }
            }
        }

        this.eventTypes = eventTypeList;

        // Names are lowercased with Locale.US before comparing, so the order doesn't depend on the
        // device locale and "bands" comes before "Comedy".
        Collections.sort(eventTypes, new Comparator() {
            @Override
            public final int compare(Object event1, Object event2) {
                return ((EventType) event1).name.toLowerCase(Locale.US).compareTo(((EventType) event2).name.toLowerCase(Locale.US));
            }
        });

        // Returns no model; the sorted list is left in eventTypes for store.
        return null;
    }

    @Override
    public final CachedModel resolve(CachedModel loadable) {
        // Loads only on first use; later requests reuse the list already built.
        if (eventTypes == null) {
            load();
        }

        return null; // Skip any resolution
    }

    @Override
    public final void store(CachedModel model) {
        try {
            // The model argument is ignored. An IllegalStateException from getListView is printed
            // and the list is left unset.
            EventTypeAdapter adapter = new EventTypeAdapter(eventTypes);
            getListView().setAdapter(adapter);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
