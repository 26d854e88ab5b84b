/*
 * Groups lineup artists under event type headers for the sectioned list, comparing only
 * neighbouring artists.
 */
package com.bridania.master.lineup.lineup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.CompositeListAdapter;
import com.bridania.master.model.Artist;

/**
 * Starts a section where the artist's event type changes, headed by the type name.
 */
public class ArtistRowFactory implements CompositeListAdapter.SectionHeaderProvider<Artist> {

    private final LayoutInflater inflater;

    public ArtistRowFactory(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean isNewSection(Artist previous, Artist current) {
        // Compares type ids, not objects, and only with the previous row. For one header per type,
        // artists must arrive grouped by type, and every artist needs a non-null eventType.
        return previous == null || previous.eventType.getId() != current.eventType.getId();
    }

    @Override
    public View getSectionView(Artist artist, View convertView) {
        if (convertView == null) {
            convertView = inflater.inflate(AppResources.LayoutIds.list_separator_default, null);
        }
        ((TextView) convertView.findViewById(AppResources.IdRes.text)).setText(artist.eventType.name);
        return convertView;
    }
}
