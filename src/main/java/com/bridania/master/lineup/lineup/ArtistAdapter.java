/*
 * Adapts a public, replaceable artist list to lineup rows. Per-row state beyond the artist model
 * comes from settings (like-count visibility, alerts) and from ArtistLikesTableHolder (whether the
 * user likes the artist). All of it is read again on every getView. Images go through one
 * ImageLoader, which initialize creates and pause swaps for a new one.
 */
package com.bridania.master.lineup.lineup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.ItemListAdapter;
import com.bridania.master.likes.ArtistLikesTableHolder;
import com.bridania.master.model.Artist;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.ImageLoader;

import java.util.List;

/**
 * Lineup rows: artist image, name and like count, the count coloured when the user likes the
 * artist. The item id is the artist id.
 */
public class ArtistAdapter extends ItemListAdapter {

    /**
     * Every adapter method reads this list directly. Callers that replace or change it need
     * notifyDataSetChanged for the list to follow.
     */
    public List<Artist> artists;
    private final Context context;
    private ImageLoader imageLoader;

    public ArtistAdapter(Context context, List<Artist> artists) {
        this.context = context;
        this.artists = artists;
    }

    public final void initialize() {
        imageLoader = new ImageLoader();
    }

    /**
     * Stops the running loads but leaves a fresh loader, so rows drawn after pause still get
     * images. Before initialize, nothing is created.
     */
    public final void pause() {
        if (imageLoader != null) {
            imageLoader.shutdown();
            imageLoader = new ImageLoader();
        }
    }

    @Override
    public int getCount() {
        return artists.size();
    }

    @Override
    public Object getItem(int position) {
        return artists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return artists.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(AppResources.LayoutIds.lineup_list_item, parent, false);
        }
        Artist artist = artists.get(position);
        ((TextView) convertView.findViewById(AppResources.IdRes.lineup_list_item_name)).setText(artist.getName());
        TextView likes = (TextView) convertView.findViewById(AppResources.IdRes.lineup_list_item_likes);
        // Visibility is decided per row, so a change to the setting shows on the next redraw. The
        // text and colour are set either way.
        likes.setVisibility(AppSettings.getInstance().areLikeCountsVisible() ? View.VISIBLE : View.GONE);
        likes.setText(String.valueOf(artist.getLikeCount()));
        // Builds a likes holder per row to read the liked flag at bind time.
        likes.setTextColor(context.getResources().getColor(new ArtistLikesTableHolder(artist.getId()).liked
                ? AppResources.ColorRes.lineup_list_item_liked : AppResources.ColorRes.lineup_list_item_not_liked));
        convertView.findViewById(AppResources.IdRes.lineup_list_item_alert_toggle)
                .setVisibility(AppSettings.getInstance().hasAlert(artist.getId()) ? View.VISIBLE : View.GONE);
        ImageView image = (ImageView) convertView.findViewById(AppResources.IdRes.lineup_list_item_image);
        // The placeholder goes first so recycled rows drop the previous artist's image. Without a
        // loader, as before initialize, the placeholder stays.
        image.setImageResource(AppResources.AppDrawables.list_view_default_ic);
        if (imageLoader != null) {
            imageLoader.displayImage(artist.imageUrl, image);
        }
        return convertView;
    }
}
