/*
 * Lists friends' shared schedules, one row per Schedule in the data source. Each row shows the
 * friend's picture, the name found in the data source's friend list, and how many of that friend's
 * events are also among the viewer's own event ids. Rows are recycled through a view holder stored
 * in the row's tag. The data source's schedules and friends lists are read again on every call,
 * not copied.
 */
package com.bridania.master.lineup.schedule.v2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.AppResources.AppDrawables;
import com.bridania.master.AppResources.IdRes;
import com.bridania.master.AppResources.LayoutIds;
import com.bridania.master.AppResources.StringRes;
import com.bridania.master.adapter.ItemListAdapter;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.sharing.Schedule;
import com.bridania.master.util.ImageLoader;

import java.util.List;

public final class FriendsScheduleAdapter extends ItemListAdapter {

    protected ImageLoader imageLoader;
    /**
     * Viewer's own event ids, checked against each friend's event ids when a row is drawn.
     */
    protected List<Long> eventIds;
    private FriendsScheduleSharingFragment.DataSource dataSource;

    public FriendsScheduleAdapter(FriendsScheduleSharingFragment.DataSource dataSource, List<Long> myEventIds) {
        this.dataSource = dataSource;
        this.eventIds = myEventIds;

        this.imageLoader = new ImageLoader();
    }

    @Override
    public int getCount() {

        int size = 0;

        // If reading the schedules throws (for instance while the list is still unset), the count
        // stays 0 and the list draws as empty instead of failing.
        try {
            size = dataSource.schedules.size();
        }
        catch (Exception e) {}

        return size;
    }

    @Override
    public Object getItem(int position) {
        return getSchedule(position);
    }

    public Schedule getSchedule(int position) {
        return dataSource.schedules.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.my_schedule_share_friends_list_item, null);

            holder = new FriendViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (FriendViewHolder) convertView.getTag();
        }

        final Schedule schedule = getSchedule(position);

        // A recycled row may still hold an earlier friend's picture, so it is cleared and set to
        // the placeholder before the new picture loads.
        holder.image.setImageBitmap(null);
        holder.image.setImageResource(AppDrawables.list_view_default_ic);

        imageLoader.displayImage(schedule.getPictureUrl(100, 100), holder.image);

        FacebookFriend friend = findFriend(schedule.friendId);
        // A friend id with no match in the friend list leaves the name blank.
        holder.name.setText(friend != null ? friend.name : "");

        int count = 0;

        // Counts the overlap one id at a time: friend ids [5, 7, 9] against own ids [7, 9, 12]
        // give 2. An id repeated in the friend's list is counted each time it appears.
        for (Long eventId : schedule.eventIds) {
            count = (eventIds.contains(eventId)) ? ++count : count;
        }

        String text;

        // Only a count of exactly 1 takes the singular string; 0 and anything above 1 take the
        // plural, so the row reads like "2" plus a space plus that text.
        if (count == 1) {
            text = " " + convertView.getContext().getString(StringRes.schedule_share_event_scheduled);
        }
        else {
            text = " " + convertView.getContext().getString(StringRes.schedule_share_events_scheduled);
        }

        holder.eventCount.setText("" + count + text);


        return convertView;
    }

    /**
     * Linear search that compares ids ignoring case and returns the first match, or null when no
     * friend matches.
     */
    public FacebookFriend findFriend(String friendId) {
        for (FacebookFriend f : dataSource.friends) {
            if (f.id.equalsIgnoreCase(friendId)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row, not on every bind.
     */
    protected static final class FriendViewHolder {
        public TextView name;
        public TextView eventCount;
        public ImageView image;

        public FriendViewHolder(View view) {
            image = (ImageView) view.findViewById(IdRes.my_schedule_friends_item_img);
            name = (TextView) view.findViewById(IdRes.my_schedule_friend_name);
            eventCount = (TextView) view.findViewById(IdRes.my_schedule_friend_events);

        }
    }
}
