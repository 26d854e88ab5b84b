/*
 * Lists event types as plain text rows, taken from a list handed in at construction.
 */
package com.bridania.master.lineup.event;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.model.EventType;

import java.util.ArrayList;

/**
 * Event type names; the item id is the type id.
 */
public class EventTypeAdapter extends BaseAdapter {

    private final ArrayList<EventType> eventTypes;

    public EventTypeAdapter(ArrayList<EventType> eventTypes) {
        this.eventTypes = eventTypes;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view never calls getItem against it.
        return eventTypes == null ? 0 : eventTypes.size();
    }

    @Override
    public EventType getItem(int position) {
        return eventTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of simple_list_item_1 is a TextView, which the cast below relies on.
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).name);
        return convertView;
    }
}
