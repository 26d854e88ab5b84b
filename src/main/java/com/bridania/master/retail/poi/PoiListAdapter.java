/*
 * Binds a list of POI models to poi_list_item rows for a ListView. The list is kept by reference,
 * so it is the caller's list that the rows show. getItemId gives the POI id, which POIFragment
 * sends to the detail screen. getView fills every field of a new or recycled row from the POI at
 * that position. It reads the scavenger hunt state from AppSettings at each bind, so a row drops
 * its scan button the next time it is bound after a scan.
 */
package com.bridania.master.retail.poi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.model.POI;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.util.ImageLoader;

import java.util.ArrayList;

/**
 * Rows of points of interest: name, location, subtypes, price, stars and image. In the scavenger
 * hunt each row has a scan button tagged with the POI id (its click goes to the given listener,
 * or else to the activity's onClickExploreScan), hidden once that POI is scanned.
 */
public class PoiListAdapter extends BaseAdapter {

    public enum ListType { RETAIL, SCAVENGER_HUNT }

    private final Context context;
    private final ArrayList<POI> pois;
    private final ImageLoader imageLoader;
    /**
     * RETAIL rows never show the scan button; only SCAVENGER_HUNT rows can.
     */
    private final ListType type;
    /**
     * May be null; then no listener is set here and the button keeps whatever click handling its
     * layout gives it.
     */
    private final View.OnClickListener scanListener;

    public PoiListAdapter(Context context, ArrayList<POI> pois, ImageLoader imageLoader, ListType type, View.OnClickListener scanListener) {
        this.context = context;
        this.pois = pois;
        this.imageLoader = imageLoader;
        this.type = type;
        this.scanListener = scanListener;
    }

    @Override
    public int getCount() {
        return pois.size();
    }

    @Override
    public Object getItem(int position) {
        return pois.get(position);
    }

    @Override
    public long getItemId(int position) {
        return pois.get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Reuses the recycled row when the list passes one; the text and visibility below are all
        // set again, so they don't carry over from the POI the row showed before.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(AppResources.LayoutIds.poi_list_item, parent, false);
        }
        POI poi = pois.get(position);
        ((TextView) view.findViewById(AppResources.IdRes.poi_list_item_name)).setText(poi.getName());
        ((TextView) view.findViewById(AppResources.IdRes.poi_list_item_location)).setText(poi.getLocation());
        ((TextView) view.findViewById(AppResources.IdRes.poi_list_item_sub_types)).setText(poi.getSubtypes());
        ((TextView) view.findViewById(AppResources.IdRes.poi_list_item_price)).setText(poi.price);
        // A null price hides the whole holder; a set price, even an empty one, keeps it shown.
        view.findViewById(AppResources.IdRes.poi_list_item_price_holder).setVisibility(poi.price == null ? View.GONE : View.VISIBLE);
        ((RatingHolder) view.findViewById(AppResources.IdRes.list_rating)).setRating((int) poi.rating);
        ((TextView) view.findViewById(AppResources.IdRes.list_item_reviews)).setText(poi.reviewCount + " "
                + context.getString(poi.reviewCount == 1 ? AppResources.StringRes.artist_review : AppResources.StringRes.artist_reviews));
        // A null loader, a null URL and an empty URL all skip the load.
        if (imageLoader != null && poi.getImageUrl() != null && !poi.getImageUrl().isEmpty()) {
            imageLoader.displayImage(poi.getImageUrl(), (ImageView) view.findViewById(AppResources.IdRes.poi_list_item_image));
        }
        View scan = view.findViewById(AppResources.IdRes.poi_list_item_scan);
        // Tagged with the id so that one listener shared by all rows can tell which POI was
        // tapped.
        scan.setTag(poi.getId());
        // Visible only in a scavenger hunt list, and only for a POI the hunt state hasn't marked
        // scanned.
        scan.setVisibility(type == ListType.SCAVENGER_HUNT && !AppSettings.getScavengerHuntState().isScanned(poi.getId()) ? View.VISIBLE : View.GONE);
        if (scanListener != null) {
            scan.setOnClickListener(scanListener);
        }
        return view;
    }
}
