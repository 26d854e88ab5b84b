/*
 * Backs the parking list with the items of a ParkingListData, which give the count, the item
 * objects and their row ids. Each row shows the parking name, its address and a fixed parking
 * icon. ParkingListFragment wraps this adapter in a CompositeListAdapter for letter headers and
 * replaces its data in onResume. pause and resume are passed on to an ImageLoader.
 */
package com.bridania.master.map.pro.parking.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.ItemListAdapter;
import com.bridania.master.model.AlertTable;
import com.bridania.master.util.ImageLoader;

public final class ParkingListAdapter extends ItemListAdapter {
    /**
     * Package-visible so ParkingListFragment can point it at fresh data; the caller must then call
     * notifyDataSetChanged.
     */
    ParkingListFragment.ParkingListData data;
    private final ImageLoader imageLoader = new ImageLoader();

    public ParkingListAdapter(final ParkingListFragment.ParkingListData initialData) {
        super();
        data = initialData;
    }

    @Override
    public final int getCount() {
        return data.items.size();
    }

    @Override
    public final Object getItem(final int position) {
        return data.items.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        // Row ids are the parking rows' own ids.
        return data.items.get(position).getId();
    }

    @Override
    public final View getView(final int position, final View v, final ViewGroup parent) {
        ParkingItemHolder holder = null;
        View view = v;
        // New rows get a holder stored as their tag, and recycled rows reuse it, so the view
        // lookups run once per row view.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutIds.parking_list_item, null);
            holder = new ParkingItemHolder(view);
            view.setTag(holder);
        } else {
            holder = (ParkingItemHolder) view.getTag();
        }

        AlertTable parking = data.items.get(position);

        holder.name.setText(parking.name);
        holder.image.setImageResource(AppResources.AppDrawables.parking_detail_icon);
        holder.subtext.setText(parking.address);

        return view;
    }

    @Override
    public final void pause() {
        imageLoader.shutdown();
    }

    @Override
    public final void resume() {
        imageLoader.init();
    }

    private static final class ParkingItemHolder {
        public final ImageView image;
        public final TextView name;
        public final TextView subtext;

        public ParkingItemHolder(final View v) {
            super();
            image = (ImageView) v.findViewById(AppResources.IdRes.parking_list_item_image);
            name = (TextView) v.findViewById(AppResources.IdRes.parking_list_item_name);
            subtext = (TextView) v.findViewById(AppResources.IdRes.parking_list_item_subtext);
        }
    }
}
