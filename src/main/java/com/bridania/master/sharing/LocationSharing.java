/*
 * Keeps the user's location-sharing switch in the shared "sharing" preferences and mirrors it to
 * the backend through SharingService. Turning it on uploads the last known fix as Lat and Long,
 * and turning it off deletes the share. Friends' locations come back from SharingService.get as
 * items holding UserId, Time and Share; they are matched to FacebookFriend entries and cached in a
 * static map keyed by friend id, which getFriendLocation fills on first use. fetchMyShare reads
 * the user's own share on a worker thread and answers on the main looper, so its Callback may
 * touch views.
 */
package com.bridania.master.sharing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bridania.master.AppResources;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookFriendsSource;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.AppContext;
import com.facebook.Profile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Location sharing with Facebook friends. The user's on/off flag is kept in preferences; turning
 * it on shares the device's last known location on the backend under the user's Facebook id, and
 * friends' shared locations are read back from it.
 */
public class LocationSharing {

    private static final String TAG = LocationSharing.class.getSimpleName();

    /** The friends' locations last loaded, by friend id; null before the first load. */
    private static Map<String, LocationShare> friendShares;

    /**
     * Answer of fetchMyShare, always delivered on the main thread; onFailure covers both a failed
     * request and an empty reply.
     */
    public interface Callback {
        void onSuccess(LocationShare share);

        void onFailure();
    }

    /** The feature switch: whether this app offers location sharing at all. */
    public static boolean isAvailable() {
        return AppSettings.getInstance().getBoolean(AppResources.FeatureFlag.GP_SHARING_LOCATION_ENABLED);
    }

    public static boolean isSharingEnabled() {
        // The preferences file is the one ScheduleSharing also uses; only this key holds the
        // location flag.
        return ScheduleSharing.preferences().getBoolean("location_sharing", false);
    }

    /** Stores the flag, then shares the last known location or withdraws it, in the background. */
    public static void setSharingEnabled(final boolean enabled) {
        ScheduleSharing.preferences().edit().putBoolean("location_sharing", enabled).apply();
        // The fix is read on the calling thread before the worker starts. If sharing is turned on
        // but no provider has a fix, location is null and the worker deletes the share, while the
        // stored flag stays true.
        final Location location = enabled ? lastLocation() : null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null body makes SharingService.put send DELETE. Otherwise a body such as
                    // {"Lat":52.1,"Long":4.3} is sent with PUT under the user's id.
                    SharingService.put("locations", location == null ? null
                            : new JSONObject().put("Lat", location.getLatitude()).put("Long", location.getLongitude()));
                } catch (Exception e) {
                    // Any failure, including a non-200 reply, is only logged; the preference
                    // already holds the new value.
                    Log.e(TAG, "Sharing the location failed", e);
                }
            }
        }).start();
    }

    public static void toggleSharing() {
        // Flips the stored flag, so two quick toggles each invert what the previous one wrote.
        setSharingEnabled(!isSharingEnabled());
    }

    /** The friend's location from the last load (loading the friends' locations once), or null. */
    public static LocationShare getFriendLocation(String friendId) {
        if (friendShares == null) {
            // This runs a network request on the calling thread. Its return value is ignored
            // because the method also assigns friendShares, which is never null afterwards, even
            // when the request fails.
            getFriendShares(FacebookFriendsSource.getFriends());
        }
        return friendShares.get(friendId);
    }

    /** Reads the given friends' shared locations from the backend; empty when that fails. */
    public static List<LocationShare> getFriendShares(List<FacebookFriend> friends) {
        // Built fresh and assigned only at the end. An exception part-way keeps the friends
        // matched so far, and a friend missing from the reply gets no entry.
        Map<String, LocationShare> loaded = new HashMap<>();
        try {
            JSONArray items = SharingService.get("locations", friends);
            // Every reply item is scanned for each friend, so the cost is friends × items; if
            // several items share one id, the later one wins in the map.
            for (FacebookFriend friend : friends) {
                for (int i = 0; i < items.length(); i++) {
                    if (items.getJSONObject(i).getString("UserId").equals(friend.id)) {
                        loaded.put(friend.id, share(friend, items.getJSONObject(i)));
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Loading friends' locations failed", e);
        }
        friendShares = loaded;
        // A copy of the map's values in HashMap order, not in the order of the friends list.
        return new ArrayList<>(loaded.values());
    }

    /** Reads the user's own shared location in the background; answers on the main thread. */
    public static void fetchMyShare(final String profileId, final Callback callback) {
        // Created on the calling thread but bound to the main looper, so the callback runs on the
        // UI thread whichever thread calls this.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocationShare share = null;
                try {
                    Profile me = Profile.getCurrentProfile();
                    // The id is the one passed in, while the name comes from the signed-in profile
                    // and is null without one.
                    FacebookFriend self = new FacebookFriend(profileId, me == null ? null : me.getName());
                    JSONArray items = SharingService.get("locations", Collections.singletonList(self));
                    // Only the first item is used; an empty reply or any exception leaves share
                    // null, which ends in onFailure.
                    share = items.length() == 0 ? null : share(self, items.getJSONObject(0));
                } catch (Exception e) {
                    Log.e(TAG, "Loading my location failed", e);
                }
                final LocationShare result = share;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            callback.onFailure();
                        } else {
                            callback.onSuccess(result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Builds a LocationShare from one reply item, taking the coordinates from the nested Share
     * object and Time as epoch milliseconds. A missing key throws JSONException into the caller's
     * catch.
     */
    private static LocationShare share(FacebookFriend friend, JSONObject item) throws org.json.JSONException {
        JSONObject share = item.getJSONObject("Share");
        return new LocationShare(friend, share.getDouble("Lat"), share.getDouble("Long"), new Date(item.getLong("Time")));
    }

    /** The newest last known location of the GPS and network providers, or null. */
    @SuppressLint("MissingPermission")
    private static Location lastLocation() {
        // The permission lint check is suppressed here, so callers must hold location permission
        // before this lookup runs.
        LocationManager manager = (LocationManager) AppContext.appContext.getSystemService(Context.LOCATION_SERVICE);
        Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // GPS wins whenever it has any fix, however old; the network fix is used only when GPS has
        // none, and with neither the result is null.
        return gps != null ? gps : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
}
