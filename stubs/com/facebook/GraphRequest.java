// Stand-in for the Facebook SDK's com.facebook.GraphRequest. It asks the Graph service at
// graphUrl over HTTP (the real address by default; tests and runs point it at the stand-in server,
// which answers from the data given to it).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * One request to a Graph path, made with the signed-in user's token.
 */
public class GraphRequest {

    /** The Graph service's address. */
    public static String graphUrl = "https://graph.facebook.com";

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Runs the request on its own thread and answers the callback on the main thread. */
    public void executeAsync() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GraphResponse response = executeAndWait();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted(response);
                    }
                });
            }
        }).start();
    }

    public GraphResponse executeAndWait() {
        try {
            // Unlike the SDK, no Graph API version segment is placed before the path.
            StringBuilder url = new StringBuilder(graphUrl).append('/').append(graphPath).append("?access_token=")
                    .append(accessToken == null ? "" : URLEncoder.encode(accessToken.getToken(), "UTF-8"));
            for (String key : parameters.keySet()) {
                url.append('&').append(key).append('=').append(URLEncoder.encode(parameters.getString(key), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            boolean ok = connection.getResponseCode() == 200;
            InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            connection.disconnect();
            // A non-200 answer gives an error whose message is the status and raw body, where the
            // SDK parses the Graph error object for its message.
            return ok ? new GraphResponse(new JSONObject(body.toString("UTF-8")), null)
                    : new GraphResponse(null, new FacebookRequestError("HTTP " + connection.getResponseCode() + " " + body.toString("UTF-8")));
        } catch (Exception e) {
            return new GraphResponse(null, new FacebookRequestError(String.valueOf(e.getMessage())));
        }
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
