/*
 * Backs the filter spinner: the closed spinner always shows a fixed label, while the drop-down
 * lists data.eventTypes as check rows. Check state comes from AppSettings or from filterId at bind
 * time. Each tap writes the new state to AppSettings before notifying selectionListener, so
 * listeners that read settings see the change.
 */
package com.bridania.master.lineup.lineup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.SelectionListeners;
import com.bridania.master.model.EventType;
import com.bridania.master.settings.AppSettings;

/**
 * The lineup's event type filter: each type in the drop-down is switched on or off with a tap, which
 * is kept in the settings and told to selectionListener. No type switched on shows them all.
 */
public class EventTypeSpinnerAdapter extends BaseAdapter {

    public SelectionListeners.OnSelectionListener selectionListener;
    private final Context context;
    /**
     * Positions passed to selectionListener index the eventTypes of this result.
     */
    private final LineupLoader.LoaderResult data;
    /**
     * With -3L the check marks follow the saved settings; any other value checks only the type
     * with that id.
     */
    private final long filterId;

    public EventTypeSpinnerAdapter(Context context, LineupLoader.LoaderResult data, long filterId) {
        this.context = context;
        this.data = data;
        this.filterId = filterId;
    }

    @Override
    public int getCount() {
        return data.eventTypes.size();
    }

    @Override
    public EventType getItem(int position) {
        return data.eventTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, parent, false);
        }
        ((TextView) convertView).setText(AppResources.StringRes.lineup_filter);
        return convertView;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        }
        final CheckedTextView item = (CheckedTextView) convertView;
        final EventType eventType = getItem(position);
        item.setText(eventType.name);
        item.setChecked(filterId == -3L ? AppSettings.getInstance().isEventTypeVisible(eventType.getId()) : filterId == eventType.getId());
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the inverse of what the row shows. It is set on the view at
                // once, so the tick changes without a rebind.
                boolean visible = !item.isChecked();
                item.setChecked(visible);
                // Saved whatever filterId is. A rebind with a filterId other than -3L checks by
                // filterId, not by this saved value.
                AppSettings.getInstance().setEventTypeVisible(eventType.getId(), visible);
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(position, visible);
                }
            }
        });
        return convertView;
    }
}
