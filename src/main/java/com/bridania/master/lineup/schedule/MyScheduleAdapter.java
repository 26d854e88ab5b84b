/*
 * Binds a set of scheduled events, held in an EventLoadResult, to list rows, one row per event in
 * the order of its events list. Each row shows the artist's image, name and like count, the stage
 * name read from the app database, and the number of Facebook friends going to that event, with
 * their pictures when showFriends is on. The like count is coloured by the liked flag from
 * ArtistLikesTableHolder. Rows are recycled through a view holder kept in the view tag, and artist
 * and friend pictures go through one ImageLoader.
 */
package com.bridania.master.lineup.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.ItemListAdapter;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookFriendsSource;
import com.bridania.master.likes.ArtistLikesTableHolder;
import com.bridania.master.lineup.event.EventLoadResult;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventDao;
import com.bridania.master.util.ImageLoader;

import java.util.List;

public class MyScheduleAdapter extends ItemListAdapter {

    private static final String TAG = MyScheduleAdapter.class.getSimpleName();
    protected final Context context;
    protected final LayoutInflater inflater;
    /**
     * Supplies both the ordered events and the artistsById map that each row uses to find its
     * artist.
     */
    protected final EventLoadResult eventGroup;
    /**
     * Reassigned from DatabaseManager on every bind before the stage name is queried.
     */
    protected Database database;
    /**
     * Starts false; while it is false every row hides its friend picture strip.
     */
    protected boolean showFriends;
    protected ImageLoader imageLoader;

    @Override
    public Object getItem(int position) {
        return this.getEvent(position);
    }

    public MyScheduleAdapter(Context context, EventLoadResult eventGroup) {
        // The application context is kept and used only for colour lookups in getView.
        this.context = context.getApplicationContext();
        this.inflater = LayoutInflater.from(context);
        this.showFriends = false;
        this.imageLoader = new ImageLoader();
        this.eventGroup = eventGroup;
    }

    @Override
    public int getCount() {
        return eventGroup.events.size();
    }

    /**
     * A position maps directly onto the events list, so it must lie in 0..getCount()-1.
     */
    private Event getEvent(final int position) {
        return eventGroup.events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getEvent(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyScheduleViewHolder holder;
        View rowView;

        if (convertView == null) {

            rowView = this.inflater.inflate(AppResources.LayoutIds.my_schedule_share_list_item, null);
            holder = new MyScheduleViewHolder(rowView);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (MyScheduleViewHolder) rowView.getTag();
        }

        Event event = eventGroup.events.get(position);

        // The artist is resolved by the event's artist id through the loaded map, not queried
        // again.
        Artist artist = eventGroup.artistsById.get(event.getArtistId());
        database = DatabaseManager.getAppDatabase();
        // One database query per bind, so the stage name is re-read each time a row is shown.
        String stageName = EventDao.getStageName(database, event.getStageId());

        holder.nameText.setText(artist.getName());
        holder.stageText.setText(stageName);

        int likeColor;

        // Liked artists get the liked colour and all others the day-pick text colour.
        ArtistLikesTableHolder likes = new ArtistLikesTableHolder(artist.getId());
        if (likes.liked) {
            likeColor = this.context.getResources().getColor(AppResources.ColorRes.lineup_list_item_liked);

        } else {
            likeColor = this.context.getResources().getColor(AppResources.ColorRes.day_pick_text);
        }

        long likeCount = artist.getLikeCount();
        holder.likesText.setText(String.valueOf(likeCount));
        holder.likesText.setTextColor(likeColor);

        // The friend count text is always set, even when the picture strip is hidden.
        List<FacebookFriend> friends = FacebookFriendsSource.getFriendsForEvent(Long.valueOf(event.getId()));
        holder.friendsText.setText(friends.size() + "");

        // Each child image view of the strip takes one friend in order. With 5 image views and 2
        // friends, views 0 and 1 load friend pictures and views 2 to 4 are hidden.
        if (friends.size() != 0 && showFriends) {
            int friendCount = friends.size();
            for (int i = 0; i < holder.friendImageHolder.getChildCount(); i++) {
                ImageView childView = (ImageView) holder.friendImageHolder.getChildAt(i);
                if (i >= friendCount) {

                    childView.setVisibility(View.GONE);
                } else {
                    FacebookFriend friend = friends.get(i);
                    // Requests friend pictures at 36 by 36.
                    String friendUrl = friend.getPictureUrl(36, 36);
                    imageLoader.displayImage(friendUrl, childView);
                }
            }
        } else {
            holder.friendImageHolder.setVisibility(View.GONE);
        }

        // A default icon fills the slot until the artist image loads, so a recycled row does not
        // show the previous artist.
        holder.image.setImageResource(AppResources.DrawableRes.list_view_default_ic);


        new StringBuilder("Loading URL: ").append(artist.imageUrl);
        this.imageLoader.displayImage(artist.imageUrl, holder.image);
        return rowView;
    }

    /**
     * Holds every view lookup for one row layout; likesIcon and friendsIcon are looked up but not
     * used in getView.
     */
    protected static final class MyScheduleViewHolder {
        public final ImageView image;
        public final TextView nameText;
        public final TextView stageText;
        public final TextView likesText;
        public final View likesIcon;
        public final TextView friendsText;
        public final View friendsIcon;
        public final LinearLayout friendImageHolder;

        public MyScheduleViewHolder(View view) {
            this.image = (ImageView) view.findViewById(AppResources.IdRes.my_schedule_item_img);
            this.nameText = (TextView) view.findViewById(AppResources.IdRes.my_schedule_item_name);
            this.stageText = (TextView) view.findViewById(AppResources.IdRes.event_list_item_stage);
            this.likesText = (TextView) view.findViewById(AppResources.IdRes.my_schedule_likes_txt);
            this.likesIcon = view.findViewById(AppResources.IdRes.my_schedule_item_likes_img);
            this.friendsText = (TextView) view.findViewById(AppResources.IdRes.my_schedule_friends_txt);
            this.friendsIcon = view.findViewById(AppResources.IdRes.my_schedule_item_friends_img);
            this.friendImageHolder = (LinearLayout) view.findViewById(AppResources.IdRes.my_schedule_item_friend_img_holder);
        }
    }
}
