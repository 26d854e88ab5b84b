/*
 * Fetches one set of fields of a Facebook user through an asynchronous Graph API path request and
 * hands the parsed value to a callback. request builds and sends the call with the current access
 * token. result turns a Graph error into a JSONException, so API errors, missing fields and absent
 * bodies all reach the callback's onError.
 */
package com.bridania.master.facebook;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads single fields of a Facebook user from the Graph API.
 */
public class FacebookUtil {

    public interface FacebookEmailCallback {
        void onSuccess(String email);

        void onError(Exception e);
    }

    public interface PictureCallback {
        void onPictureUrl(String url);

        void onError(Exception e);
    }

    public static void fetchEmail(String id, final FacebookEmailCallback callback) {
        request(id, "email", new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                try {
                    // If the body is absent, the getString call throws NullPointerException;
                    // catching Exception routes that to onError as well.
                    callback.onSuccess(result(response).getString("email"));
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        });
    }

    public static void loadCoverPicture(String id, final PictureCallback callback) {
        request(id, "cover", new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                try {
                    // The cover field is an object whose source member holds the image URL.
                    callback.onPictureUrl(result(response).getJSONObject("cover").getString("source"));
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        });
    }

    private static void request(String id, String fields, GraphRequest.Callback callback) {
        GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), id, callback);
        Bundle params = new Bundle();
        // The fields parameter limits the reply to the field that was asked for.
        params.putString("fields", fields);
        request.setParameters(params);
        request.executeAsync();
    }

    private static JSONObject result(GraphResponse response) throws JSONException {
        if (response.getError() != null) {
            throw new JSONException(response.getError().getErrorMessage());
        }
        return response.getJSONObject();
    }
}
