/*
 * Gives CompositeListAdapter rating headers for POIWhatsHotFragment rows of type DataItem.
 * isNewSection decides where a header falls between two neighbouring items, and getSectionView
 * inflates or reuses the separator layout and sets its rating. Ratings are compared and shown as
 * whole stars.
 */
package com.bridania.master.retail.whatshot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.CompositeListAdapter;
import com.bridania.master.retail.RatingHolder;

public final class RatingSeparatorBinder implements CompositeListAdapter.SectionHeaderProvider {
    private final LayoutInflater inflater;

    /**
     * Class Constructor
     */
    public RatingSeparatorBinder(final Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final View getSectionView(final Object item, View view) {
        final POIWhatsHotFragment.WhatsHotData.DataItem whatsHotItem = (POIWhatsHotFragment.WhatsHotData.DataItem) item;

        // Inflates only when no header view is offered for reuse; otherwise just the rating and
        // tag are refreshed.
        if (view == null) {
            view = inflater.inflate(AppResources.LayoutIds.map_pin_item_ratings_separator, null);
        }

        // The cast truncates, so 3.9 displays as 3, and that same int becomes the view's tag.
        final int rating = (int) whatsHotItem.pinItem.rating;
        final RatingHolder ratingHolder = (RatingHolder) view.findViewById(AppResources.IdRes.map_pin_item_sep_rating);
        ratingHolder.setRating(rating);

        view.setTag(rating);

        return view;
    }

    @Override
    public final boolean isNewSection(final Object itemA, final Object itemB) {
        final POIWhatsHotFragment.WhatsHotData.DataItem whatsHotItemA = (POIWhatsHotFragment.WhatsHotData.DataItem) itemA;
        final POIWhatsHotFragment.WhatsHotData.DataItem whatsHotItemB = (POIWhatsHotFragment.WhatsHotData.DataItem) itemB;

        // True when itemA is null or the two whole-star ratings differ, matching the headers.
        return (whatsHotItemA == null ||
                (int) whatsHotItemA.pinItem.rating != (int) whatsHotItemB.pinItem.rating);
    }
}
