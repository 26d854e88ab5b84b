/*
 * Turns the data array of a Graph API feed into Post objects, one per element, keeping their
 * order.
 */
package com.bridania.master.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A post of the festival's Facebook page feed.
 */
public final class Post {

    public String id;
    public String author;
    public String message;
    public String link;
    public String picture;
    public Date createdTime;

    /**
     * Reads the "data" array of a Graph API feed; created_time is like 2015-06-01T18:30:00+0000.
     */
    public static List<Post> fromJsonArray(final JSONArray array) throws JSONException {
        final List<Post> posts = new ArrayList<>();
        // The formatter is made fresh for each call because SimpleDateFormat keeps parse state;
        // the Z pattern accepts offsets such as +0000.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws when an element is not an object, which aborts the whole list
            // instead of skipping that post.
            final JSONObject json = array.getJSONObject(i);
            final Post post = new Post();
            post.id = json.optString("id");
            // With a null fallback, a missing message, link or picture reads as null rather than
            // as text.
            post.message = json.optString("message", null);
            post.link = json.optString("link", null);
            post.picture = json.optString("picture", null);
            final JSONObject from = json.optJSONObject("from");
            post.author = from == null ? null : from.optString("name", null);
            try {
                // A missing or malformed created_time fails to parse and leaves createdTime null,
                // while the post is still kept.
                post.createdTime = format.parse(json.optString("created_time"));
            } catch (ParseException e) {
                post.createdTime = null;
            }
            posts.add(post);
        }
        return posts;
    }
}
