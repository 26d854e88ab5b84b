/*
 * Base list adapter for media feeds. It inflates rows or reuses recycled ones through a
 * ViewHolder, resets any ViewFlipper to its first child, then hands row filling to the subclass's
 * bindView. It also offers image loading through a per-adapter ImageLoader and a relative "time
 * ago" formatter; subclasses still supply the count and items.
 */
package com.bridania.master.social.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.master.AppResources;
import com.bridania.master.util.ImageLoader;

import java.util.Date;

public abstract class MediaFeedAdapter extends BaseAdapter {

    /**
     * One loader per adapter, created in the constructor and used only through loadImage.
     */
    private ImageLoader imageLoader;

    public MediaFeedAdapter() {
        this.imageLoader = new ImageLoader();
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply the position.
        return i;
    }

    /**
     * Returns layout resId used for view (override if not using default)
     */
    public int getLayoutResId() {
        return AppResources.LayoutIds.media_list_item;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View root;
        MediaFeedAdapter.ViewHolder viewHolder;
        // True only for freshly inflated rows, so bindView can tell when one-time setup is needed.
        boolean newViewHolder = view == null;
        if (view == null) {
            root = LayoutInflater.from(viewGroup.getContext())
                    .inflate(getLayoutResId(), viewGroup, false);
            viewHolder = new MediaFeedAdapter.ViewHolder(root);
            root.setTag(viewHolder);
        } else {
            root = view;
            viewHolder = (MediaFeedAdapter.ViewHolder) view.getTag();
        }

        // The flipper can be null when a layout from a getLayoutResId override lacks the id.
        // Animations are cleared first so that a recycled row snaps back to child 0 without
        // playing a transition.
        if (viewHolder.flipper != null) {
            if (viewHolder.flipper.getDisplayedChild() != 0) {

                viewHolder.flipper.setInAnimation(null);
                viewHolder.flipper.setOutAnimation(null);

                viewHolder.flipper.setDisplayedChild(0);
            }
        }

        bindView(i, root, viewHolder, newViewHolder);

        return root;
    }

    /**
     * Binds the views of each item through the viewHolder
     */
    public abstract void bindView(int position, View root, MediaFeedAdapter.ViewHolder viewHolder, boolean newViewHolder);

    /**
     * Load an image from a url into an ImageView
     */
    public final void loadImage(String url, ImageView view) {
        imageLoader.displayImage(url, view);
    }

    /**
     * Each unit is rounded up from the one before. For 90 s: minutes = ceil(1.5) = 2, hours = 1,
     * days = 1, giving "2 minutes ago". For 61 min: hours = ceil(61/60) = 2, giving "2 hours ago".
     * Up to 60 s, or a date in the future, gives minutes ≤ 1, which returns "moments ago".
     */
    public static String timeAgo(Date date, Context context) {
        long diffInMillis = new Date(System.currentTimeMillis()).getTime() - date.getTime();

        long minutes = (long) Math.ceil(diffInMillis / 1000.0 / 60.0);
        long hours = (long) Math.ceil((double) minutes / 60);
        long days = (long) Math.ceil((double) hours / 24);

        if (days > 1) {
            return days+" "+context.getString(AppResources.StringRes.utils_days_ago);
        } else if (hours > 1) {
            return hours+" "+context.getString(AppResources.StringRes.utils_hours_ago);
        } else if (minutes > 1) {
            return minutes+" "+context.getString(AppResources.StringRes.utils_minutes_ago);
        } else {
            return context.getString(AppResources.StringRes.utils_moments_ago);
        }
    }

    /**
     * Looks up the six views once per inflated row. Any of them is null if the layout lacks its
     * id.
     */
    public static final class ViewHolder {
        public ViewFlipper flipper;
        public TextView username;
        public TextView created;
        public ImageView thumbnail;
        public TextView status;
        public ImageView picture;

        public ViewHolder(View root) {
            flipper = (ViewFlipper) root.findViewById(AppResources.IdRes.media_viewflipper);
            username = (TextView) root.findViewById(AppResources.IdRes.media_username);
            created = (TextView) root.findViewById(AppResources.IdRes.media_created);
            thumbnail = (ImageView) root.findViewById(AppResources.IdRes.media_thumbnail);
            status = (TextView) root.findViewById(AppResources.IdRes.media_status);
            picture = (ImageView) root.findViewById(AppResources.IdRes.media_picture);
        }
    }
}
