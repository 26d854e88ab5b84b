// Part of the festival backend stand-in: the contest registration route.
package com.bridania.backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * {@code POST /api/Contest.svc/register}: one entry per email; answers {"Success", "Message"}.
 */
public final class ContestRoutes {

    /** Entries received, by email. */
    public static final Map<String, JSONObject> entries = new ConcurrentHashMap<>();

    static {
        FestBackend.route("/api/Contest.svc/register", exchange -> {
            JSONObject reply = new JSONObject();
            try {
                JSONObject entry = new JSONObject(new String(FestBackend.body(exchange), StandardCharsets.UTF_8));
                String email = entry.optString("email");
                if (email.isEmpty() || entry.optString("FirstName").isEmpty() || entry.optString("LastName").isEmpty()) {
                    reply.put("Success", false).put("Message", "Missing fields");
                } else if (entries.putIfAbsent(email, entry) != null) {
                    reply.put("Success", false).put("Message", "This email is already registered");
                } else {
                    reply.put("Success", true);
                }
            } catch (JSONException e) {
                FestBackend.respond(exchange, 400, "text/plain", "Bad JSON".getBytes(StandardCharsets.UTF_8));
                return;
            }
            FestBackend.respond(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        });
    }

    private ContestRoutes() {
    }
}
