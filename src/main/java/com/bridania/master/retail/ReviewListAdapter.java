/*
 * Binds MapPinItem models to the row layout shared with the what's-hot list, hiding the vendor and
 * extras views this list does not use. The public clickListener is read only when a row is tapped,
 * so it can be set after the adapter is built.
 */
package com.bridania.master.retail;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.model.MapPinItem;

import java.util.List;

/**
 * Rows of a point of interest's menu: item name, stars and review count. With My Menu enabled a
 * tap on a row goes to the click listener (which reviews the item or shows the user's review).
 */
public class ReviewListAdapter extends BaseAdapter {

    public interface ReviewClickListener {
        void onReviewClicked(long mapPinId);
    }

    /**
     * May be null, in which case taps are ignored.
     */
    public ReviewClickListener clickListener;
    private final Context context;
    private final List<MapPinItem> items;
    private final boolean myMenuEnabled;

    public ReviewListAdapter(Context context, List<MapPinItem> items, FragmentManager fragmentManager, boolean myMenuEnabled) {
        this.context = context;
        this.items = items;
        this.myMenuEnabled = myMenuEnabled;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Rows are recycled, so every view below is rebound for the current item.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(AppResources.LayoutIds.vendors_whats_hot_list_item, parent, false);
        }
        final MapPinItem item = items.get(position);
        ((TextView) view.findViewById(AppResources.IdRes.list_food_name)).setText(item.getName());
        // The vendor name and extras views are hidden. The rating below is truncated to whole
        // stars (3.8 shows as 3), and the count uses the singular string only for exactly 1, so 0
        // reads as reviews.
        view.findViewById(AppResources.IdRes.vendor_name).setVisibility(View.GONE);
        view.findViewById(AppResources.IdRes.menu_item_adds).setVisibility(View.GONE);
        ((RatingHolder) view.findViewById(AppResources.IdRes.list_rating)).setRating((int) item.rating);
        ((TextView) view.findViewById(AppResources.IdRes.list_item_reviews)).setText(item.reviewCount + " "
                + context.getString(item.reviewCount == 1 ? AppResources.StringRes.artist_review : AppResources.StringRes.artist_reviews));
        // myMenuEnabled is fixed for the adapter, so either every row gets a fresh listener bound
        // to its own item or no row does.
        if (myMenuEnabled) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onReviewClicked(item.getId());
                    }
                }
            });
        }
        return view;
    }
}
