/*
 * Decides where the alphabetical parking list breaks into sections and builds the header view for
 * each one. A new section starts wherever the first letter of the name changes, ignoring case, and
 * its header shows that letter in upper case. The list is sorted by lower-cased name, so each
 * letter forms a single block.
 */
package com.bridania.master.map.pro.parking.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.CompositeListAdapter;
import com.bridania.master.model.AlertTable;

public final class ParkingHeaderFactory implements CompositeListAdapter.SectionHeaderProvider {
    private final LayoutInflater inflater;

    public ParkingHeaderFactory(final Context context) {
        super();
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final boolean isNewSection(final Object lastItem, final Object currentItem) {
        AlertTable lastParking = (AlertTable) lastItem;
        AlertTable currentParking = (AlertTable) currentItem;

        // A null lastItem means the first row, which always opens a section; "Apple" followed by
        // "avenue" stays in one section. Names must be non-empty because charAt(0) is read.
        return lastParking == null || (Character.toLowerCase(lastParking.name.charAt(0)) != Character.toLowerCase(currentParking.name.charAt(0))) ;
    }

    @Override
    public final View getSectionView(final Object currentItem, final View convertView) {
        AlertTable currentParking = (AlertTable) currentItem;
        View view = convertView;

        // A given convertView is reused, and only its letter text is replaced.
        if (view == null) {
            view = inflater.inflate(AppResources.LayoutIds.list_separator_small, null);
        }

        char c = Character.toUpperCase(currentParking.name.charAt(0));
        ((TextView) view.findViewById(AppResources.IdRes.text)).setText(String.valueOf(c));

        return view;
    }
}
