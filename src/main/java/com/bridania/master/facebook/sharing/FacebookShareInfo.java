/*
 * A plain holder filled by FacebookFriendsSource. user is package-private and stays null when the
 * friend is not in that class's cache.
 */
package com.bridania.master.facebook.sharing;

import java.util.List;

/**
 * A friend's shared schedule: the friend and the ids of the events on it.
 */
public class FacebookShareInfo {

    public String friendId;
    public List<Long> eventIds;
    FacebookFriend user;

    public FacebookFriend getUser() {
        return user;
    }
}
