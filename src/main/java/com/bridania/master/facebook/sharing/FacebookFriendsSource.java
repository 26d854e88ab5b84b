/*
 * Reads the logged-in user's friend list from Facebook and matches shared schedules from
 * ScheduleSharing to those friends. getFriends fills the static cache that find searches.
 * getFriendsForEvent and getAll can therefore name only friends from the most recent read, and
 * before any read every lookup misses.
 */
package com.bridania.master.facebook.sharing;

import android.util.Log;

import com.bridania.master.sharing.Schedule;
import com.bridania.master.sharing.ScheduleSharing;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's Facebook friends (from the Graph API) and their shared schedules.
 */
public class FacebookFriendsSource {

    private static final String TAG = FacebookFriendsSource.class.getSimpleName();

    /** The friends last read, empty before the first read. */
    private static List<FacebookFriend> friends = new ArrayList<>();

    /** Reads the user's friends from Facebook; empty while logged out or when that fails. */
    public static List<FacebookFriend> getFriends() {
        List<FacebookFriend> read = new ArrayList<>();
        if (AccessToken.getCurrentAccessToken() != null) {
            // executeAndWait blocks the calling thread until Facebook replies.
            GraphResponse response = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "me/friends", null).executeAndWait();
            try {
                if (response.getError() != null) {
                    throw new JSONException(response.getError().getErrorMessage());
                }
                JSONArray data = response.getJSONObject().getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    // A parse failure partway through keeps the friends read so far: failing on
                    // the fourth item leaves three.
                    read.add(new FacebookFriend(data.getJSONObject(i).getString("id"), data.getJSONObject(i).getString("name")));
                }
            } catch (JSONException e) {
                Log.e(TAG, "Reading friends failed", e);
            }
        }
        // The cache is replaced even when the read is empty, so logging out or a failed read
        // clears earlier friends.
        friends = read;
        // Callers get a copy, so changing it leaves the cache untouched.
        return new ArrayList<>(read);
    }

    /** The friends whose loaded schedules hold the event. */
    public static List<FacebookFriend> getFriendsForEvent(Long eventId) {
        List<FacebookFriend> going = new ArrayList<>();
        // Schedules whose friend is not in the cache are skipped.
        for (Schedule schedule : ScheduleSharing.getFriendsForEvent(eventId, ScheduleSharing.getSchedules())) {
            FacebookFriend friend = find(schedule.friendId);
            if (friend != null) {
                going.add(friend);
            }
        }
        return going;
    }

    /** Every friend's shared schedule, loading them once. */
    public static Iterable<FacebookShareHelper> getAll() {
        // ensureLoaded runs before getSchedules is read here; getFriendsForEvent reads the
        // schedules without calling it.
        ScheduleSharing.ensureLoaded();
        List<FacebookShareHelper> all = new ArrayList<>();
        for (Schedule schedule : ScheduleSharing.getSchedules()) {
            FacebookShareHelper share = new FacebookShareHelper();
            share.friendId = schedule.friendId;
            share.eventIds = schedule.eventIds;
            // user stays null when the friend is absent from the cache.
            share.user = find(schedule.friendId);
            all.add(share);
        }
        return all;
    }

    private static FacebookFriend find(String id) {
        for (FacebookFriend friend : friends) {
            // A linear scan, in which a null id never matches.
            if (friend.id.equals(id)) {
                return friend;
            }
        }
        return null;
    }
}
