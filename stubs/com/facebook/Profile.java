// Stand-in for the Facebook SDK's com.facebook.Profile: the signed-in user, null while logged out.
package com.facebook;

import android.net.Uri;

/**
 * The signed-in Facebook user's id and name.
 */
public class Profile {

    /**
     * Held only in memory; the SDK also caches the current profile across app launches.
     */
    private static Profile current;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The user's picture at the given size, on the Graph address. */
    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse(GraphRequest.graphUrl + "/" + id + "/picture?width=" + width + "&height=" + height);
    }
}
