/*
 * A friend's id and the event ids on their shared schedule, passable between Android components as
 * a Parcelable; it also builds the friend's profile picture address from the id alone.
 */
package com.bridania.master.sharing;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.Profile;

import java.util.ArrayList;
import java.util.List;

/**
 * A friend's shared schedule: the friend's Facebook id and the ids of the events on it.
 */
public class Schedule implements Parcelable {

    public final String friendId;
    public final List<Long> eventIds;

    public Schedule(String friendId, List<Long> eventIds) {
        this.friendId = friendId;
        this.eventIds = eventIds;
    }

    public String getPictureUrl(int width, int height) {
        // A Profile made with just the id is enough for the SDK to build the picture URI at the
        // requested size.
        return new Profile(friendId, null).getProfilePictureUri(width, height).toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(friendId);
        // The id is written before the list, so createFromParcel must read them back in that same
        // order.
        dest.writeList(eventIds);
    }

    public static final Creator<Schedule> CREATOR = new Creator<Schedule>() {
        @Override
        public Schedule createFromParcel(Parcel in) {
            String friendId = in.readString();
            List<Long> eventIds = new ArrayList<>();
            // Long's class loader lets readList rebuild the boxed values into a new, mutable list.
            in.readList(eventIds, Long.class.getClassLoader());
            return new Schedule(friendId, eventIds);
        }

        @Override
        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };
}
