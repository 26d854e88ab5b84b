// Part of the festival backend stand-in: the wristband register and activate routes.
package com.bridania.backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * {@code POST /api/Wristband.svc/register} registers one of the {@link #wristbands} a run or test
 * gives, once; {@code POST /api/Wristband.svc/activate} activates a registered one and refuses
 * any other with 404.
 */
public final class WristbandRoutes {

    /** The wristband ids that exist; given by the run or test. */
    public static final Set<String> wristbands = ConcurrentHashMap.newKeySet();
    /** Registrations received, by wristband id. */
    public static final Map<String, JSONObject> registered = new ConcurrentHashMap<>();
    /** Activated wristband ids. */
    public static final Set<String> activated = ConcurrentHashMap.newKeySet();

    static {
        FestBackend.route("/api/Wristband.svc/register", exchange -> {
            JSONObject reply = new JSONObject();
            try {
                JSONObject form = new JSONObject(new String(FestBackend.body(exchange), StandardCharsets.ISO_8859_1));
                String id = form.optString("WristbandID");
                boolean complete = !id.isEmpty() && !form.optString("Email").isEmpty()
                        && !form.optString("Firstname").isEmpty() && !form.optString("Lastname").isEmpty();
                if (!complete) {
                    reply.put("RegistrationSuccess", false).put("RegistrationMessage", "Missing fields");
                } else if (!wristbands.contains(id)) {
                    reply.put("RegistrationSuccess", false).put("RegistrationMessage", "Unknown wristband");
                } else if (registered.containsKey(id) && !registered.get(id).optString("Email").equals(form.optString("Email"))) {
                    reply.put("RegistrationSuccess", false).put("RegistrationMessage", "Wristband already registered");
                } else {
                    registered.put(id, form);
                    reply.put("RegistrationSuccess", true).put("RegistrationMessage", "Registration success");
                }
            } catch (JSONException e) {
                FestBackend.respond(exchange, 400, "text/plain", "Bad JSON".getBytes(StandardCharsets.UTF_8));
                return;
            }
            FestBackend.respond(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        });
        FestBackend.route("/api/Wristband.svc/activate", exchange -> {
            JSONObject reply = new JSONObject();
            int status = 200;
            try {
                String ticket = String.valueOf(new JSONObject(new String(FestBackend.body(exchange), StandardCharsets.UTF_8)).optInt("TicketNumber"));
                if (!registered.containsKey(ticket)) {
                    reply.put("ResponseMessage", "Wristband " + ticket + " is not registered");
                    status = 404;
                } else {
                    activated.add(ticket);
                    reply.put("ResponseMessage", "Wristband " + ticket + " activated");
                }
            } catch (JSONException e) {
                FestBackend.respond(exchange, 400, "text/plain", "Bad JSON".getBytes(StandardCharsets.UTF_8));
                return;
            }
            FestBackend.respond(exchange, status, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        });
    }

    private WristbandRoutes() {
    }
}
