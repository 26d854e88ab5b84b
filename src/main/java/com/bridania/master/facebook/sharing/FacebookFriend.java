/*
 * Holds a friend's fixed id and name, plus a cover URL that stays null until it is set, and builds
 * the profile picture URL from the id and name.
 */
package com.bridania.master.facebook.sharing;

import com.facebook.Profile;

/**
 * One of the user's Facebook friends.
 */
public class FacebookFriend {

    public final String id;
    public final String name;
    public String coverUrl;

    public FacebookFriend(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getPictureUrl(int width, int height) {
        return new Profile(id, name).getProfilePictureUri(width, height).toString();
    }
}
