/*
 * Binds loaded events to the rows of a schedule list. Each row shows the artist name, coloured by
 * whether it is scheduled, the stage name, an optional like count and the artist image. It also
 * shows a strip of pictures of friends whose shared schedules, from the list given to the
 * constructor, include that event. Events and their artists come from the EventLoadResult passed
 * in. Friends and the stage name are looked up again each time a row is bound.
 */
package com.bridania.master.lineup.schedule.v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.AppResources.AppDrawables;
import com.bridania.master.AppResources.ColorRes;
import com.bridania.master.AppResources.IdRes;
import com.bridania.master.AppResources.LayoutIds;
import com.bridania.master.adapter.ItemListAdapter;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.likes.ArtistLikesTableHolder;
import com.bridania.master.lineup.event.EventLoadResult;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventDao;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.sharing.Schedule;
import com.bridania.master.sharing.ScheduleSharing;
import com.bridania.master.theme.ThemeUtils;
import com.bridania.master.util.ImageLoader;

import java.util.List;

public class ScheduleAdapter extends ItemListAdapter {
    private static final String TAG = ScheduleAdapter.class.getSimpleName();
    protected final EventLoadResult eventList;
    protected final Context context;
    protected final LayoutInflater inflater;
    protected ImageLoader imageLoader;
    protected Database database;
    private List<Schedule> schedules;

    public ScheduleAdapter(Context context, EventLoadResult list, List<Schedule> schedules) {
        // Only the application context is stored, for resources and theme colours; the inflater is
        // built from the context passed in.
        this.context = context.getApplicationContext();
        inflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader();
        this.eventList = list;
        this.schedules = schedules;
    }

    @Override
    public int getCount() {
        return eventList.events.size();
    }

    private Event getEvent(int position) {
        return eventList.events.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getEvent(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the event's own id, so each row keeps a stable id tied to its event.
        return getEvent(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(LayoutIds.my_schedule_share_list_item, null);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        Event event = eventList.events.get(position);
        // The artist comes from the load result's map, keyed by the event's artist id.
        Artist artist = eventList.artistsById.get(event.getArtistId());

        // Sharing data is made sure to be loaded before picking, from this adapter's schedules,
        // the ones that include this event.
        ScheduleSharing.ensureLoaded();
        List<Schedule> friendSchedules = ScheduleSharing.getFriendsForEvent(event.getId(), schedules);

        // The database handle is fetched again and the stage name is queried once per bound row.
        database = DatabaseManager.getAppDatabase();
        String stageName = EventDao.getStageName(database, event.getStageId());

        holder.name.setText(artist.getName());
        holder.name.setTextColor(artist.isScheduled() ? ThemeUtils.getAccentColor(context) : context.getResources().getColor(ColorRes.lineup_list_item_not_scheduled));
        holder.stage.setText(stageName);

        // Retrieve Info
        ArtistLikesTableHolder likesData = new ArtistLikesTableHolder(artist.getId());
        // Liked artists get the liked colour and others the day pick colour; the colour is applied
        // only when counts are shown.
        int likeColor = likesData.liked ? context.getResources().getColor(ColorRes.lineup_list_item_liked) : context.getResources().getColor(ColorRes.day_pick_text);

        // Set Likes and Color
        if (AppSettings.getInstance().areLikeCountsVisible()) {
            long likesNumber = artist.getLikeCount();
            holder.likes.setText(String.valueOf(likesNumber));
            holder.likes.setTextColor(likeColor);
        }
        else {
            // With like counts turned off, the whole likes holder is removed from the layout.
            holder.likesHolder.setVisibility(View.GONE);
        }

        if (friendSchedules != null && friendSchedules.size() != 0) {

            holder.friendsHolder.setVisibility(View.VISIBLE);
            holder.friendsCount.setText("" + friendSchedules.size());

            // Sets the visibility of the remaining icons to GONE
            int imgCount = friendSchedules.size();
            int friendImageViews = holder.friendsHolder.getChildCount();

            // Each child view of the strip shows one friend in list order. With 3 friends and 5
            // child views, children 0 to 2 show pictures and 3 to 4 are gone. With 7 friends and 5
            // views, only the first 5 pictures show, while the count text still says 7.
            for (int i = 0; i < friendImageViews; i++) {
                ImageView imgView = (ImageView) holder.friendsHolder.getChildAt(i);
                if (i >= imgCount) {
                    imgView.setVisibility(View.GONE);
                }
                else {
                    imgView.setVisibility(View.VISIBLE);
                    String url = friendSchedules.get(i).getPictureUrl(36, 36);
                    imageLoader.displayImage(url, imgView);
                }
            }
        }
        else {
            // No friends for this event: the strip is hidden and the count reads 0.
            holder.friendsHolder.setVisibility(View.GONE);
            holder.friendsCount.setText("0");
        }

        // The placeholder is set first, so a recycled row does not show the previous artist's
        // image while the new one loads.
        holder.image.setImageResource(AppDrawables.list_view_default_ic);
        new StringBuilder("Loading URL: ").append(artist.imageUrl);
        imageLoader.displayImage(artist.imageUrl, holder.image);
        return convertView;
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated and then kept in its
     * tag.
     */
    protected static final class ViewHolder {
        public final View likesIcon;
        public final TextView likes;
        public final TextView stage;
        public final TextView name;
        public final TextView friendsCount;
        public final View friendsIcon;
        public final ImageView image;
        public final View likesHolder;
        public final LinearLayout friendsHolder;

        public ViewHolder(View view) {
            image = (ImageView) view.findViewById(IdRes.my_schedule_item_img);
            name = (TextView) view.findViewById(IdRes.my_schedule_item_name);
            stage = (TextView) view.findViewById(IdRes.event_list_item_stage);
            likes = (TextView) view.findViewById(IdRes.my_schedule_likes_txt);
            likesIcon = view.findViewById(IdRes.my_schedule_item_likes_img);
            likesHolder = view.findViewById(IdRes.my_schedule_item_likes_num_holder);
            friendsCount = (TextView) view.findViewById(IdRes.my_schedule_friends_txt);
            friendsIcon = view.findViewById(IdRes.my_schedule_item_friends_img);
            friendsHolder = (LinearLayout) view.findViewById(IdRes.my_schedule_item_friend_img_holder);
        }
    }
}
