/*
 * Adapts a list of SocialSpinnerFragment.SpinnerItem to a spinner, showing each item's title in
 * the platform's simple spinner layouts: one for the closed spinner and one for the drop-down.
 */
package com.bridania.master.social.news;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.social.base.SocialSpinnerFragment;

import java.util.List;

/**
 * Shows spinner items by their titles.
 */
public class SpinnerItemAdapter extends BaseAdapter {

    /**
     * The list is kept by reference, not copied.
     */
    private final List<SocialSpinnerFragment.SpinnerItem> items;

    public SpinnerItemAdapter(List<SocialSpinnerFragment.SpinnerItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SocialSpinnerFragment.SpinnerItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return row(android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return row(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    private View row(int layout, int position, View convertView, ViewGroup parent) {
        // A given view is reused, or else the layout is inflated; the cast holds because both
        // platform layouts have a TextView at the root.
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        view.setText(getItem(position).getTitle());
        return view;
    }
}
