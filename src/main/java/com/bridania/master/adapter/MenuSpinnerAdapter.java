/*
 * Plain spinner adapter over a fixed array of names, drawing the closed spinner and its drop-down
 * rows with the platform's stock spinner layouts.
 */
package com.bridania.master.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of an action bar spinner: names, each with the id the selection listener is given
 * (its position when no ids are given).
 */
public class MenuSpinnerAdapter extends BaseAdapter {

    private final String[] names;
    /**
     * Null means the position is the id; otherwise it must be at least as long as names.
     */
    private final int[] ids;

    public MenuSpinnerAdapter(String[] names, int[] ids) {
        this.names = names;
        this.ids = ids;
    }

    public MenuSpinnerAdapter(String[] names) {
        this(names, null);
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        // Example: with ids {7, 9}, selecting the second row reports id 9; without ids it reports
        // 1.
        return ids != null ? ids[position] : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return row(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return row(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Reuses convertView when one is given; both stock layouts have a TextView as their root,
     * which the cast relies on.
     */
    private View row(int position, View convertView, ViewGroup parent, int layout) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        }
        ((TextView) convertView).setText(names[position]);
        return convertView;
    }
}
