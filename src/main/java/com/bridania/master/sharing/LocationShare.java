/*
 * Holds one shared location as values fixed at construction: who shared it, the coordinates and
 * the time.
 */
package com.bridania.master.sharing;

import com.bridania.master.facebook.sharing.FacebookFriend;

import java.util.Date;

/**
 * A location someone shared, and when.
 */
public class LocationShare {

    private final FacebookFriend friend;
    public final double latitude;
    public final double longitude;
    public final Date timestamp;

    public LocationShare(FacebookFriend friend, double latitude, double longitude, Date timestamp) {
        this.friend = friend;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
    }

    public FacebookFriend getFriend() {
        return friend;
    }
}
