/*
 * Supplies list rows for the partners in a PartnerListData, one row per entry of its partners
 * list, in list order. Each row shows only the partner's image, which is fetched through this
 * adapter's own ImageLoader. Rows are recycled through a view holder kept in the view's tag. Every
 * bind sends an analytics view event labelled with the partner's name. The owner calls pause and
 * resume around lifecycle changes to shut down and re-init the loader.
 */
package com.bridania.master.lineup.partner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.ItemListAdapter;
import com.bridania.master.analytics.Analytics;
import com.bridania.master.model.ReviewDetailTable;
import com.bridania.master.util.ImageLoader;

public final class PartnersAdapter extends ItemListAdapter {

    protected final LayoutInflater inflater;
    protected final ImageLoader imageLoader;
    /**
     * Shared with the caller; count, ids and rows all read its partners list directly.
     */
    protected final PartnerListData partners;

    @Override
    public final Object getItem(int position) {
        return this.getPartner(position);
    }

    public PartnersAdapter(Context context, PartnerListData in) {

        this.inflater = LayoutInflater.from(context);
        this.imageLoader = new ImageLoader();
        this.partners = in;
    }

    @Override
    public final int getCount() {
        return partners.partners.size();
    }

    /**
     * Positions map straight onto the partners list, so a position outside 0..getCount()-1 throws
     * IndexOutOfBoundsException.
     */
    public final ReviewDetailTable getPartner(final int position) {
        return partners.partners.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The row id is the partner's own id, which the fragment's click handler passes back to
        // the model lookup.
        final ReviewDetailTable partner = this.getPartner(position);
        return partner.getId();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final ReviewDetailTable partner = partners.partners.get(position);

        PartnerViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(AppResources.LayoutIds.partners_list_item, null);
            holder = new PartnerViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PartnerViewHolder) convertView.getTag();
        }

        // Clears the recycled picture first, so a reused row does not show the previous partner
        // while the new image loads.
        holder.image.setImageBitmap(null);
        imageLoader.displayImage(partner.imageUrl, holder.image);

        // Runs on every bind, so a row that scrolls back into view records another view event.
        Analytics.trackEventWithLabel(parent.getContext(), parent.getContext().getResources().getString(AppResources.StringRes.analytics_category_partner), parent.getContext().getResources().getString(AppResources.StringRes.analytics_action_view), partner.name);

        return convertView;
    }

    @Override
    public final void pause() {
        imageLoader.shutdown();
    }

    @Override
    public final void resume() {
        imageLoader.init();
    }

    /**
     * Caches the image view lookup so recycled rows skip findViewById.
     */
    private static final class PartnerViewHolder {
        public final ImageView image;

        public PartnerViewHolder(View convertView) {
            image = (ImageView) convertView.findViewById(AppResources.IdRes.partnerview);
        }
    }


}
