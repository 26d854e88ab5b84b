/*
 * Keeps the schedule-sharing switch in the "sharing" preferences, which LocationSharing also uses.
 * The user's scheduled event ids are pushed to the backend through SharingService on each change
 * and on pause, and the share is deleted while the switch is off. Friends' schedules are fetched
 * for all Facebook friends and cached in a static list. resume reloads that list on a worker
 * thread, ensureLoaded loads it on the caller's thread only the first time, and the getters read
 * the cache without fetching.
 */
package com.bridania.master.sharing;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bridania.master.AppResources;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.facebook.sharing.FacebookFriendsSource;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.userdata.ScheduledEventsTableHolder;
import com.bridania.master.util.AppContext;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Schedule sharing with Facebook friends. The user's on/off flag is kept in preferences; while it
 * is on, the user's schedule is shared on the backend under their Facebook id, and the friends'
 * shared schedules are read back from it.
 */
public class ScheduleSharing {

    private static final String TAG = ScheduleSharing.class.getSimpleName();

    /** The friends' schedules last loaded, null before the first load. */
    private static List<Schedule> schedules;

    /** The feature switch: whether this app offers schedule sharing at all. */
    public static boolean isAvailable() {
        return AppSettings.getInstance().getBoolean(AppResources.FeatureFlag.GP_SHARING_SCHEDULE_ENABLED);
    }

    public static boolean isSharingEnabled() {
        return preferences().getBoolean("schedule_sharing", false);
    }

    /** Stores the flag, then shares the schedule or withdraws it. */
    public static void setSharingEnabled(boolean enabled) {
        preferences().edit().putBoolean("schedule_sharing", enabled).apply();
        // publish reads the flag again on its worker thread; apply has already updated the
        // in-memory preferences, so it sees the new value.
        publish();
    }

    /** Loads the friends' schedules once. */
    public static void ensureLoaded() {
        if (schedules == null) {
            // Runs on the caller's thread and makes a network request.
            loadSchedules();
        }
    }

    /** Reloads the friends' schedules in the background. */
    public static void resume() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadSchedules();
            }
        }).start();
    }

    /** Shares the schedule as it is on leaving the lineup. */
    public static void pause() {
        publish();
    }

    /** Shares the user's current schedule (or withdraws it, with sharing off) in the background. */
    private static void publish() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With sharing on, the body is built from the user database, e.g.
                    // {"EventIds":[12,40]}; with it off, null makes SharingService.put delete the
                    // share. Without a signed-in profile, no request is sent.
                    SharingService.put("schedules", isSharingEnabled() ? new JSONObject().put("EventIds", new JSONArray(ScheduledEventsTableHolder.getScheduledEventIds(DatabaseManager.getUserDatabase()))) : null);
                } catch (Exception e) {
                    // Errors are only logged; nothing is sent again until the next publish.
                    Log.e(TAG, "Sharing the schedule failed", e);
                }
            }
        }).start();
    }

    /** Reads the friends' shared schedules from the backend; empty when that fails. */
    public static List<Schedule> loadSchedules() {
        List<Schedule> loaded = new ArrayList<>();
        try {
            JSONArray items = SharingService.get("schedules", FacebookFriendsSource.getFriends());
            for (int i = 0; i < items.length(); i++) {
                // Each item's Share must hold EventIds; a malformed item throws and stops the
                // loop, keeping the schedules parsed before it.
                JSONArray ids = items.getJSONObject(i).getJSONObject("Share").getJSONArray("EventIds");
                List<Long> eventIds = new ArrayList<>();
                for (int j = 0; j < ids.length(); j++) {
                    eventIds.add(ids.getLong(j));
                }
                loaded.add(new Schedule(items.getJSONObject(i).getString("UserId"), eventIds));
            }
        } catch (Exception e) {
            Log.e(TAG, "Loading friends' schedules failed", e);
        }
        // Assigned even after a failure, so the cache is non-null after any load and ensureLoaded
        // won't load again.
        schedules = loaded;
        return loaded;
    }

    /** The friend's schedule from the last load, or null. */
    public static Schedule getFriendSchedule(String friendId) {
        // Linear search that returns the first cached schedule with a matching friendId, and null
        // before any load.
        for (Schedule schedule : getSchedules()) {
            if (schedule.friendId.equals(friendId)) {
                return schedule;
            }
        }
        return null;
    }

    /** The schedules among the given ones that hold the event. */
    public static List<Schedule> getFriendsForEvent(long eventId, List<Schedule> schedules) {
        List<Schedule> going = new ArrayList<>();
        for (Schedule schedule : schedules) {
            // contains boxes eventId to a Long, which compares equal to the Long values parsed
            // from the reply.
            if (schedule.eventIds.contains(eventId)) {
                going.add(schedule);
            }
        }
        return going;
    }

    /** The friends' schedules from the last load, empty before it. */
    public static List<Schedule> getSchedules() {
        // Before a load, each call returns a new empty list; after it, the cached list itself, so
        // changing the result changes the cache.
        return schedules == null ? new ArrayList<Schedule>() : schedules;
    }

    /**
     * Private-mode preferences named "sharing", taken from the application context on each call;
     * package-private so LocationSharing stores its flag in the same file.
     */
    static SharedPreferences preferences() {
        return AppContext.appContext.getSharedPreferences("sharing", Context.MODE_PRIVATE);
    }
}
