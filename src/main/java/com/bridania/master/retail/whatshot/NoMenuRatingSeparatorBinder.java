/*
 * Supplies rating section headers for the no-menu What's Hot pin list. CompositeListAdapter asks
 * isNewSection whether a header belongs between two neighbouring items, and getSectionView builds
 * or refills that header. Both methods work from the pin item's rating truncated to whole stars.
 */
package com.bridania.master.retail.whatshot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.CompositeListAdapter;
import com.bridania.master.retail.RatingHolder;

public final class NoMenuRatingSeparatorBinder implements CompositeListAdapter.SectionHeaderProvider {
    private final LayoutInflater inflater;

    /**
     * Class Constructor
     */
    public NoMenuRatingSeparatorBinder(final Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final View getSectionView(final Object item, View view) {
        final POIWhatsHotFragmentNoMenu.WhatsHotData.WhatsHotItem whatsHotItem = (POIWhatsHotFragmentNoMenu.WhatsHotData.WhatsHotItem) item;

        // A header view offered for reuse is kept, and only its rating and tag are updated.
        if (view == null) {
            view = inflater.inflate(AppResources.LayoutIds.map_pin_item_ratings_separator, null);
        }

        // The cast truncates, so ratings of 4.9 and 4.1 both show a 4-star header; the same int
        // becomes the view's tag.
        final int rating = (int) whatsHotItem.pinItem.rating;
        final RatingHolder ratingHolder = (RatingHolder) view.findViewById(AppResources.IdRes.map_pin_item_sep_rating);
        ratingHolder.setRating(rating);

        view.setTag(rating);

        return view;
    }

    @Override
    public final boolean isNewSection(final Object itemA, final Object itemB) {
        final POIWhatsHotFragmentNoMenu.WhatsHotData.WhatsHotItem whatsHotItemA = (POIWhatsHotFragmentNoMenu.WhatsHotData.WhatsHotItem) itemA;
        final POIWhatsHotFragmentNoMenu.WhatsHotData.WhatsHotItem whatsHotItemB = (POIWhatsHotFragmentNoMenu.WhatsHotData.WhatsHotItem) itemB;

        // A null first item always starts a section and a null second item never does; otherwise
        // 3.8 against 4.2 compares 3 with 4 and starts a new section.
        return (whatsHotItemA == null ||
                whatsHotItemB != null && (int) whatsHotItemA.pinItem.rating != (int) whatsHotItemB.pinItem.rating);
    }
}
