// Replaces the social services the app calls: the festival backend's sharing and newsletter
// routes, the Facebook Graph API (behind com.facebook.GraphRequest.graphUrl) and Instagram's v1
// media API with its token service (the Instagram address setting points here).
package com.bridania.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Social routes of the backend stand-in. They answer from the data a test or run gives them.
 */
public final class SocialRoutes {

    /** Shares by kind ("schedules", "locations"), then by Facebook user id. */
    public static final Map<String, Map<String, JSONObject>> SHARES = new ConcurrentHashMap<>();
    /** Graph objects by path, e.g. "me/friends" or "fest/posts". */
    public static final Map<String, String> GRAPH = new ConcurrentHashMap<>();
    /** Instagram media documents by path, e.g. "users/42" or "tags/fest". */
    public static final Map<String, String> INSTAGRAM = new ConcurrentHashMap<>();
    /** The Instagram tokens handed out, and the one Instagram accepts. */
    public static final List<String> INSTAGRAM_TOKENS = new ArrayList<>();
    public static String instagramValidToken;
    /** Newsletter sign-ups, as posted. */
    public static final List<JSONObject> SIGNUPS = new ArrayList<>();

    static {
        FestBackend.route("/api/Sharing.svc/", wrap(SocialRoutes::sharing));
        FestBackend.route("/graph/", wrap(exchange -> {
            String json = GRAPH.get(exchange.getRequestURI().getPath().substring("/graph/".length()));
            respond(exchange, json == null ? 404 : 200, json == null ? "{\"error\":{\"message\":\"Unknown path\"}}" : json);
        }));
        FestBackend.route("/instagram/v1/", wrap(exchange -> {
            String path = exchange.getRequestURI().getPath();
            String json = INSTAGRAM.get(path.substring("/instagram/v1/".length(), path.length() - "/media/recent".length()));
            String query = exchange.getRequestURI().getQuery();
            if (instagramValidToken == null || !query.contains("access_token=" + instagramValidToken + "&")) {
                respond(exchange, 503, "{}");
            } else {
                respond(exchange, json == null ? 404 : 200, json == null ? "{}" : json);
            }
        }));
        FestBackend.route("/api/Social.svc/instagram/credentials", wrap(exchange -> {
            JSONArray tokens = new JSONArray();
            for (String token : INSTAGRAM_TOKENS) {
                tokens.put(new JSONObject().put("access_token", token));
            }
            respond(exchange, 200, new JSONObject().put("version", INSTAGRAM_TOKENS.size()).put("android", tokens).toString());
        }));
        FestBackend.route("/api/Newsletter.svc/signup", wrap(exchange -> {
            JSONObject signup = new JSONObject(new String(FestBackend.body(exchange), "UTF-8"));
            String email = signup.optString("Email");
            String error = email.isEmpty() ? "An email address is required." : null;
            for (JSONObject earlier : SIGNUPS) {
                if (earlier.optString("Email").equalsIgnoreCase(email)) {
                    error = email + " is already signed up.";
                }
            }
            if (error == null) {
                SIGNUPS.add(signup);
            }
            respond(exchange, error == null ? 200 : 400, new JSONObject().put("ResponseMessage", error == null ? "Signed up." : error).toString());
        }));
    }

    private SocialRoutes() {}

    private interface Route {
        void handle(HttpExchange exchange) throws Exception;
    }

    /** Lets a route throw JSON errors, which the server answers as failures. */
    private static HttpHandler wrap(final Route route) {
        return exchange -> {
            try {
                route.handle(exchange);
            } catch (IOException | RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
    }

    /** PUT or DELETE /api/Sharing.svc/kind/userId stores or removes a share; GET kind?ids=a,b reads. */
    private static void sharing(HttpExchange exchange) throws Exception {
        String[] path = exchange.getRequestURI().getPath().substring("/api/Sharing.svc/".length()).split("/");
        Map<String, JSONObject> shares = SHARES.computeIfAbsent(path[0], k -> new ConcurrentHashMap<>());
        String method = exchange.getRequestMethod();
        if (method.equals("GET")) {
            String query = exchange.getRequestURI().getQuery();
            JSONArray items = new JSONArray();
            for (String id : Arrays.asList(query.substring("ids=".length()).split(","))) {
                if (shares.containsKey(id)) {
                    items.put(shares.get(id));
                }
            }
            respond(exchange, 200, new JSONObject().put("Items", items).toString());
        } else if (method.equals("DELETE")) {
            shares.remove(path[1]);
            respond(exchange, 200, "{}");
        } else {
            JSONObject share = new JSONObject(new String(FestBackend.body(exchange), "UTF-8"));
            shares.put(path[1], new JSONObject().put("UserId", path[1]).put("Time", System.currentTimeMillis()).put("Share", share));
            respond(exchange, 200, "{}");
        }
    }

    private static void respond(HttpExchange exchange, int code, String json) throws IOException {
        FestBackend.respond(exchange, code, "application/json", json.getBytes("UTF-8"));
    }
}
