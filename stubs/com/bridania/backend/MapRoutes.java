// Part of the festival backend stand-in: road-trip pins (around a point, add a stop) and the
// map files (map update JSON, map images, KML) under /festapp/.
package com.bridania.backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

/**
 * {@code POST /api/Roadtrip.svc/Roadtrip/pins/aroundme}: the pins of {@link #roadtripPins} within
 * Radius degrees of Lat/Long, under their type's MapPinTypeName, with {@link #roadtripTypes}
 * (gzip). {@code POST .../pins/add}: adds the posted stop to {@link #roadtripPins} (Lat/Long, or
 * its address). {@code GET /festapp/<path>}: the file at that path under {@link #files}. Pin
 * reviews are {@link RetailRoutes}' (gzip, through {@link #gzip}).
 */
public final class MapRoutes {

    /** MapPinTypes entries: MapPinTypeId, MapPinTypeName, MapPinTypeDisplayName, MarkerImageColor... */
    public static final JSONArray roadtripTypes = new JSONArray();
    /** Pins: MapPinId, MapPinTypeId, MapPinName, Lat, Long, MapPinAddress... */
    public static final List<JSONObject> roadtripPins = new CopyOnWriteArrayList<>();
    public static volatile File files;

    static {
        FestBackend.route("/api/Roadtrip.svc/Roadtrip/pins/aroundme", exchange -> {
            try {
                JSONObject q = new JSONObject(new String(FestBackend.body(exchange), StandardCharsets.UTF_8));
                double radius = q.getDouble("Radius");
                JSONObject mapPins = new JSONObject().put("MapPinCategory", new JSONArray()).put("MapPinTypes", roadtripTypes);
                for (int i = 0; i < roadtripTypes.length(); i++) {
                    JSONObject type = roadtripTypes.getJSONObject(i);
                    JSONArray pins = new JSONArray();
                    for (JSONObject pin : roadtripPins) {
                        if (pin.optLong("MapPinTypeId") == type.getLong("MapPinTypeId")
                                && Math.abs(pin.optDouble("Lat") - q.getDouble("Lat")) <= radius
                                && Math.abs(pin.optDouble("Long") - q.getDouble("Long")) <= radius) {
                            pins.put(pin);
                        }
                    }
                    mapPins.put(type.getString("MapPinTypeName"), pins);
                }
                gzip(exchange, new JSONObject().put("MapPins", mapPins));
            } catch (JSONException e) {
                FestBackend.respond(exchange, 400, "text/plain", new byte[0]);
            }
        });
        FestBackend.route("/api/Roadtrip.svc/Roadtrip/pins/add", exchange -> {
            try {
                JSONObject stop = new JSONObject(new String(FestBackend.body(exchange), StandardCharsets.UTF_8));
                JSONObject pin = new JSONObject().put("MapPinId", 1000 + roadtripPins.size())
                        .put("MapPinTypeId", stop.getLong("FestAppRoadtripPinTypeId")).put("MapPinName", stop.getString("RoadtripPinName"));
                if (stop.has("Lat")) {
                    pin.put("Lat", stop.getDouble("Lat")).put("Long", stop.getDouble("Long"));
                } else {
                    pin.put("MapPinAddress", new JSONObject().put("Address1", stop.optString("Address1")).put("City", stop.optString("City"))
                            .put("StateAbbr", stop.optString("State")).put("Zip", stop.optString("Zip")));
                }
                roadtripPins.add(pin);
                FestBackend.respond(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            } catch (JSONException e) {
                FestBackend.respond(exchange, 400, "text/plain", new byte[0]);
            }
        });
        FestBackend.route("/festapp/", exchange -> {
            File file = new File(files, exchange.getRequestURI().getPath().substring("/festapp/".length()));
            if (files == null || !file.getCanonicalPath().startsWith(files.getCanonicalPath()) || !file.isFile()) {
                FestBackend.respond(exchange, 404, "text/plain", new byte[0]);
            } else {
                FestBackend.respond(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            }
        });
    }

    static void gzip(HttpExchange exchange, JSONObject json) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        }
        FestBackend.respond(exchange, 200, "application/json", bytes.toByteArray());
    }
}
