// Replaces the festival backend's review, image-upload and URL-shortener services (and the
// shortener's outside host): routes of the FestBackend stand-in.
package com.bridania.backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reviews per service and id ({@code GET|POST /api/<Service>.svc/reviews?vid=<id>}; MapPin's
 * answer is gzip, as the road-trip pin requester reads it), uploaded
 * images ({@code POST /api/Images.svc/uploadsingle} of base64 text, served back at
 * {@code /img/<n>}) and short links ({@code POST /yourls-api.php?...&url=<long>}, followed at
 * {@code /s/<n>}).
 */
public final class RetailRoutes {

    /** Reviews by "<path>?vid=<id>", in the order posted. */
    public static final Map<String, JSONArray> reviews = new ConcurrentHashMap<>();
    public static final List<byte[]> images = new ArrayList<>();
    public static final List<String> links = new ArrayList<>();
    private static final AtomicInteger reviewIds = new AtomicInteger();

    static {
        for (String service : new String[] {"MapPin", "MapPinItem", "Event"}) {
            FestBackend.route("/api/" + service + ".svc/reviews", RetailRoutes::reviews);
        }
        FestBackend.route("/api/Images.svc/uploadsingle", exchange -> {
            synchronized (images) {
                images.add(Base64.getMimeDecoder().decode(FestBackend.body(exchange)));
                json(exchange, "\"" + base(exchange).replace("/", "\\/") + "\\/img\\/" + (images.size() - 1) + "\"");
            }
        });
        FestBackend.route("/img/", exchange -> FestBackend.respond(exchange, 200, "image/jpeg",
                images.get(Integer.parseInt(exchange.getRequestURI().getPath().substring(5)))));
        FestBackend.route("/yourls-api.php", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            synchronized (links) {
                links.add(URLDecoder.decode(query.substring(query.indexOf("url=") + 4), "UTF-8"));
                json(exchange, "{\"shorturl\":\"" + base(exchange) + "/s/" + (links.size() - 1) + "\"}");
            }
        });
        FestBackend.route("/s/", exchange -> {
            exchange.getResponseHeaders().set("Location", links.get(Integer.parseInt(exchange.getRequestURI().getPath().substring(3))));
            FestBackend.respond(exchange, 302, "text/plain", new byte[0]);
        });
    }

    private static void reviews(HttpExchange exchange) throws IOException {
        try {
            reviewsJson(exchange);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void reviewsJson(HttpExchange exchange) throws IOException, JSONException {
        String query = exchange.getRequestURI().getQuery();
        String key = exchange.getRequestURI().getPath() + "?" + query.replaceAll(".*vid=(\\d+).*", "vid=$1");
        JSONArray list = reviews.computeIfAbsent(key, k -> new JSONArray());
        if ("POST".equals(exchange.getRequestMethod())) {
            JSONObject review = new JSONObject(new String(FestBackend.body(exchange), "UTF-8"));
            synchronized (list) {
                list.put(review.put("ReviewId", reviewIds.incrementAndGet()).put("ReviewDateTime", System.currentTimeMillis() / 1000));
            }
        }
        double sum = 0;
        for (int i = 0; i < list.length(); i++) {
            sum += list.getJSONObject(i).getInt("Rating");
        }
        JSONObject result = new JSONObject().put("Reviews", list).put("AverageRating", list.length() == 0 ? 0 : sum / list.length());
        if (key.startsWith("/api/MapPin.svc/")) {
            MapRoutes.gzip(exchange, result);
        } else {
            json(exchange, result.toString());
        }
    }

    private static String base(HttpExchange exchange) {
        return "http://127.0.0.1:" + exchange.getLocalAddress().getPort();
    }

    private static void json(HttpExchange exchange, String body) throws IOException {
        FestBackend.respond(exchange, 200, "application/json", body.getBytes("UTF-8"));
    }
}
