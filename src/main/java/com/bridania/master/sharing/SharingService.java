/*
 * HTTP client for the backend's sharing endpoints under the configured base URL. put stores or
 * deletes the signed-in user's share of a kind at kind/<user id>, and get fetches several users'
 * shares in one request with a comma-separated ids query. Both go through call, which sends an
 * optional JSON body, turns any status but 200 into an IOException and returns the reply as a
 * UTF-8 string. All calls block the calling thread.
 */
package com.bridania.master.sharing;

import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.settings.AppSettings;
import com.facebook.Profile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * The backend's sharing service: each user's share of one kind ("schedules", "locations") is
 * stored under their Facebook id; friends' shares are read by their ids.
 */
final class SharingService {

    private SharingService() {}

    /** Stores the signed-in user's share, or removes it when share is null. No user, no call. */
    static void put(String kind, JSONObject share) throws IOException {
        Profile me = Profile.getCurrentProfile();
        if (me != null) {
            // The id is URL-encoded as a path segment; DELETE sends no body, and PUT sends the
            // share's JSON text.
            call(share == null ? "DELETE" : "PUT", kind + "/" + URLEncoder.encode(me.getId(), "UTF-8"), share == null ? null : share.toString());
        }
    }

    /** The shares of the given users: each item holds UserId, Time (ms) and Share. */
    static JSONArray get(String kind, List<FacebookFriend> friends) throws IOException, JSONException {
        // No friends means no request and an empty array, so an empty ids list is never sent.
        if (friends.isEmpty()) {
            return new JSONArray();
        }
        StringBuilder ids = new StringBuilder();
        for (FacebookFriend friend : friends) {
            // Each id is encoded on its own and then joined with a raw comma; ids a and b give
            // ?ids=a,b.
            ids.append(ids.length() == 0 ? "" : ",").append(URLEncoder.encode(friend.id, "UTF-8"));
        }
        // The reply must be an object holding an Items array, or JSONException is thrown.
        return new JSONObject(call("GET", kind + "?ids=" + ids, null)).getJSONArray("Items");
    }

    private static String call(String method, String path, String body) throws IOException {
        URL url = new URL(AppSettings.getInstance().getBaseUrl() + "/api/Sharing.svc/" + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        // Only 200 counts as success; any other code, including other 2xx codes, throws with the
        // method, URL and code in the message.
        if (connection.getResponseCode() != 200) {
            throw new IOException(method + " " + url + ": HTTP " + connection.getResponseCode());
        }
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            // Copies the body in 4096-byte chunks until the stream reports its end.
            for (int n; (n = in.read(buffer)) > 0; ) {
                result.write(buffer, 0, n);
            }
        }
        return result.toString("UTF-8");
    }
}
