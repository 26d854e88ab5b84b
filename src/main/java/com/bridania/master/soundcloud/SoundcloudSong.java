/*
 * Turns a JSON array of track objects into SoundcloudSong values and keeps only the tracks that
 * carry a stream_url. toString returns the title, so a plain list adapter shows each song by its
 * title.
 */
package com.bridania.master.soundcloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One track of a SoundCloud user, as the resolve API lists it.
 */
public class SoundcloudSong {

    public long id;
    public String streamUrl;
    public String title;
    /**
     * Created along with the song, so user is never null and parse can set username without a
     * check.
     */
    public User user = new User();

    public static final class User {
        public String username;
    }

    /**
     * Reads the resolve API's JSON array of tracks; tracks without a stream are left out.
     */
    public static List<SoundcloudSong> parse(String json) throws JSONException {
        List<SoundcloudSong> songs = new ArrayList<SoundcloudSong>();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject track = array.getJSONObject(i);
            SoundcloudSong song = new SoundcloudSong();
            song.id = track.optLong("id");
            // The null fallback is what the filter below tests, so a track with no stream_url key
            // is dropped.
            song.streamUrl = track.optString("stream_url", null);
            song.title = track.optString("title", "");
            JSONObject user = track.optJSONObject("user");
            // A track without a user object still gets an empty username, never null.
            song.user.username = user == null ? "" : user.optString("username", "");
            if (song.streamUrl != null) {
                songs.add(song);
            }
        }
        return songs;
    }

    @Override
    public String toString() {
        return title;
    }
}
