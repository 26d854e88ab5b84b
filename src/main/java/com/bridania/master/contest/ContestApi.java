/*
 * Posts a registration as a JSON body and turns the JSON reply into a single callback call. Every
 * outcome ends in exactly one of onSuccess or onError. onError gets the server's message only when
 * the reply parsed and reported a refusal.
 */
package com.bridania.master.contest;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bridania.master.settings.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the contest registration to the festival backend. The reply is a JSON object whose
 * "Success" tells the outcome and whose "Message" explains a refusal.
 */
public final class ContestApi {

    private ContestApi() {
    }

    public interface ResultCallback {
        void onSuccess();

        void onError(String error);
    }

    public static void register(Context context, JSONObject registration, final ResultCallback callback) {
        String url = AppSettings.getInstance().getBaseUrl() + "/api/Contest.svc/register";
        // A new Volley request queue is made on each call, and the registration's JSON text is the
        // request body.
        Volley.newRequestQueue(context).add(new RawBodyRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject reply = new JSONObject(response);
                    // optBoolean treats a missing or non-boolean Success as false, so such a reply
                    // counts as a refusal.
                    if (reply.optBoolean("Success")) {
                        callback.onSuccess();
                    } else {
                        callback.onError(reply.optString("Message", null));
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON reports an error with no message, just as a network
                    // failure does.
                    callback.onError(null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(null);
            }
        }, registration.toString()));
    }
}
