/*
 * Fetches recent Instagram media for the configured user or hashtag and turns the JSON reply into
 * InstagramPost objects. Both public entry points build an endpoint path, read the stored token
 * and hand off to fetchMedia. fetchMedia does the GET and parses a 200 reply with parseMedia. On a
 * 503 it calls loadCredentials, which passes the reply to parseCredentials to refresh the token
 * list in AppSettings' Instagram options, then moves to the next token and retries. Retries stop
 * after five requests, and any failure yields null rather than an exception.
 */
package com.bridania.master.social;

import android.util.Log;

import com.bridania.master.AppResources;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.settings.LoginState;
import com.bridania.master.util.AppUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstagramFeed {
    private static final String TAG = InstagramFeed.class.getSimpleName();

    /**
     * Builds the "users/<id>" path from settings and uses the stored token; count goes straight
     * into the query string. Returns null on any failure.
     */
    public static List<InstagramPost> getUserMedia(int count) {
        String method = "users/" + AppSettings.getInstance().getInstagramUserId();
        String accessToken = AppSettings.getInstance().getString(AppResources.StringRes.SP_KEYS_INSTAGRAM_TOKEN);
        return fetchMedia(method, accessToken, count, 0);
    }

    /**
     * Same flow as getUserMedia, but with a "tags/<hashtag>" path.
     */
    public static List<InstagramPost> getTagMedia(int count) {
        String method = "tags/" + AppSettings.getInstance().getInstagramHashtag();
        String accessToken = AppSettings.getInstance().getString(AppResources.StringRes.SP_KEYS_INSTAGRAM_TOKEN);
        return fetchMedia(method, accessToken, count, 0);
    }

    /**
     * Recursive: the public methods start retryCount at 0 and each 503 retry adds one. That allows
     * requests with counts 0 to 4, five in all; a 503 at count 4 recurses with 5, which returns
     * null at once.
     */
    private static List<InstagramPost> fetchMedia(String method, String accessToken, int count, int retryCount) {
        List<InstagramPost> posts = null;

        if (retryCount >= 5) {
            return posts;
        }

        StringBuilder builder = new StringBuilder();
        HttpParams httpParams = AppUtils.getHttpParams();
        HttpClient client = new DefaultHttpClient(httpParams);
        HttpGet httpGet;
        try {
            // The URL is built by plain concatenation (API base + path +
            // "/media/recent?access_token=…&count=…"), and neither the token nor the count is
            // URL-encoded.
            httpGet = new HttpGet(AppSettings.getInstance().getString(AppResources.StringRes.GP_INSTAGRAM_API_URL)+method+"/media/recent?access_token=" + accessToken + "&count=" + count);
            HttpResponse response = client.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            // Only a 200 is parsed and only a 503 triggers a retry; any other status falls through
            // and returns null.
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                InputStream content = entity.getContent();
                InputStreamReader contentReader = new InputStreamReader(content);
                BufferedReader reader = new BufferedReader(contentReader);
                String line;
                // readLine drops line breaks, so the body is rejoined without separators, which
                // JSON parsing tolerates.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }

                posts = parseMedia(builder.toString());
            } else if (statusCode == 503) {
                // Load the latest credentials
                loadCredentials();

                SocialOptions socialOptions = AppSettings.getInstance().getInstagramOptions();
                // A retry happens only when options exist, their version is not -1 and the token
                // list is non-empty; otherwise null is returned.
                if (socialOptions != null && socialOptions.version != -1
                        && socialOptions.tokens != null && socialOptions.tokens.size() > 0) {
                    // Grab the next token in the list
                    socialOptions.tokenIndex++;
                    if (socialOptions.tokenIndex > socialOptions.tokens.size() - 1) {
                        socialOptions.tokenIndex = 0;
                    }
                    // Stores the advanced index so that a later 503 continues the rotation from
                    // here.
                    AppSettings.getInstance().setInstagramOptions(socialOptions);

                    // Try again
                    accessToken = socialOptions.tokens.get(socialOptions.tokenIndex);
                    return fetchMedia(method, accessToken, count, retryCount + 1);
                }
            }
        } catch (Exception ignored) {}

        return posts;
    }

    /**
     * GETs the credentials URL from LoginState and passes a 200 body to parseCredentials. Any
     * other status, or an error, leaves the stored options unchanged; errors are logged.
     */
    private static void loadCredentials() {
        StringBuilder builder = new StringBuilder();
        HttpParams httpParams = AppUtils.getHttpParams();
        HttpClient client = new DefaultHttpClient(httpParams);
        HttpGet httpGet;
        try {
            AppSettings.getLoginState();
            String url = LoginState.getCredentialsUrl();
            httpGet = new HttpGet(url);
            HttpResponse response = client.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                InputStream content = entity.getContent();
                InputStreamReader contentReader = new InputStreamReader(content);
                BufferedReader reader = new BufferedReader(contentReader);
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }

                parseCredentials(builder.toString());
            }
        } catch (Exception e) {
            Log.e(TAG, "Error loading creds", e);
        }
    }

    /**
     * Expects an int "version" and an "android" array of objects, each with an "access_token".
     * Tokens are replaced only when no options are stored or the reply's version is strictly
     * greater. With version 3 stored, a reply of 3 changes nothing; a reply of 4 replaces the
     * tokens and resets the index to 0.
     */
    private static void parseCredentials(String response) {
        try {
            SocialOptions socialOptions = AppSettings.getInstance().getInstagramOptions();
            ArrayList<String> tokens = new ArrayList<String>();
            JSONObject jsonObject = new JSONObject(response);
            int version = jsonObject.getInt("version");
            if(socialOptions == null || version > socialOptions.version) {
                if (socialOptions == null) {
                    socialOptions = new SocialOptions();
                }
                // If any entry lacks access_token, the JSONException is thrown before any field is
                // assigned, so the stored options keep their old values.
                JSONArray data = jsonObject.getJSONArray("android");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    String token = object.getString("access_token");
                    tokens.add(token);
                }
                socialOptions.version = version;
                socialOptions.tokens = tokens;
                socialOptions.tokenIndex = 0;
                AppSettings.getInstance().setInstagramOptions(socialOptions);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Instagram Creds Error", e);
        }

    }

    /**
     * Each "data" entry needs created_time, link, id, images.standard_resolution.url,
     * user.username, user.profile_picture, comments.count and likes.count. A missing field nulls
     * the whole result rather than returning a partial list.
     */
    private static List<InstagramPost> parseMedia(String response) {
        List<InstagramPost> posts = null;
        try {
            posts = new ArrayList<InstagramPost>();
            JSONObject jsonObject = new JSONObject(response);
            JSONArray data = jsonObject.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                InstagramPost post = new InstagramPost();
                JSONObject object = data.getJSONObject(i);
                // Converts seconds held as a string to milliseconds, so "1400000000" becomes
                // 1400000000000. A non-numeric value throws NumberFormatException, which is not
                // caught here and reaches fetchMedia's catch.
                long created = Long.valueOf(object.getString("created_time")) * 1000;
                post.created = new Date(created);
                post.link = object.getString("link");
                post.id =  object.getString("id");
                // The caption may be an object with "text". When it is not, the fallback reads it
                // as a string, and a JSON null then comes back as the text "null".
                try {
                    JSONObject caption = object.getJSONObject("caption");
                    post.caption = caption.getString("text");
                } catch (JSONException e) {
                    post.caption  = object.getString("caption");
                }

                // Turns that literal "null" into a Java null. A caption whose text is exactly
                // "null" is also cleared.
                if ("null".equals(post.caption)) {
                    post.caption  = null;
                }

                JSONObject images = object.getJSONObject("images");
                JSONObject standardResolution = images.getJSONObject("standard_resolution");

                post.imageUrl = standardResolution.getString("url");

                JSONObject user = object.getJSONObject("user");
                post.username = user.getString("username");
                post.profilePictureUrl = user.getString("profile_picture");

                JSONObject comments = object.getJSONObject("comments");
                post.commentCount = comments.getInt("count");
                JSONObject likes = object.getJSONObject("likes");
                post.likeCount = likes.getInt("count");

                posts.add(post);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Instagram Parsing Error", e);
            posts = null;
        }
        return posts;
    }
}
