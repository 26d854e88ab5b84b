// Replaces the festival's own backend (the server behind the base URL settings): a small
// in-process HTTP server for runs and tests, answering on 127.0.0.1 only.
package com.bridania.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The festival backend stand-in: one JDK HttpServer on 127.0.0.1 and a free port.
 *
 * <p>Built in: {@code GET /api/Fest.svc/packages/<appId>} answers with the festival data package
 * file given to {@link #start(File)} (any app id, any query such as {@code ?loc=en}).
 *
 * <p><b>Adding a route</b> (no edit of this file): write a class in this package whose name ends in
 * {@code Routes}, e.g. {@code WristbandRoutes}, with a static block that calls
 * {@code FestBackend.route("/api/Wristband.svc/register", exchange -> ...)}. {@link #start(File)}
 * loads every {@code *Routes} class of this package, so its routes are served. A path matches
 * itself and everything below it; the longest registered path wins. Handlers answer with
 * {@link #respond} and read posted data with {@link #body}; the data they work on is what the test
 * or run gives them (e.g. a static field of the Routes class set before the request).
 *
 * <p><b>Tests</b>: {@code FestBackend backend = FestBackend.start(packageFile);} then point the
 * app's base URL setting at {@code backend.baseUrl()} (e.g. {@code http://127.0.0.1:40123}, no
 * trailing slash), run the job, and {@code backend.stop()} in a finally or @After. The settings
 * store keeps the base URL under its resource name:
 * {@code AppSettings.getPreferences().putString("GP_BASE_URL", backend.baseUrl())}.
 *
 * <p>The start command serves {@code stubs/com/bridania/backend/sample-package.json}; the package
 * format is described in {@code com.bridania.master.util.DataLoader}.
 */
public final class FestBackend {

    private static final Map<String, HttpHandler> routes = new ConcurrentHashMap<>();

    private final HttpServer server;

    /**
     * Registers a handler for a path prefix, for every server started before or after.
     */
    public static void route(final String path, final HttpHandler handler) {
        routes.put(path, handler);
    }

    /**
     * Starts a server on 127.0.0.1 and a free port that serves the given package file.
     */
    public static FestBackend start(final File packageFile) throws IOException {
        loadRoutes();
        route("/api/Fest.svc/packages/", exchange -> respond(exchange, 200, "application/json",
                Files.readAllBytes(packageFile.toPath())));
        return new FestBackend();
    }

    private FestBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            final String path = exchange.getRequestURI().getPath();
            String best = null;
            for (final String p : routes.keySet()) {
                if (path.startsWith(p) && (best == null || p.length() > best.length())) {
                    best = p;
                }
            }
            try {
                if (best == null) {
                    respond(exchange, 404, "text/plain", ("No route for " + path).getBytes("UTF-8"));
                } else {
                    routes.get(best).handle(exchange);
                }
            } catch (RuntimeException e) {
                respond(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
            }
        });
        server.start();
    }

    /** The base URL to give the app's settings, e.g. http://127.0.0.1:40123. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Sends a whole response and closes the exchange. */
    public static void respond(final HttpExchange exchange, final int code, final String contentType,
            final byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Reads the whole request body. */
    public static byte[] body(final HttpExchange exchange) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            final byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    /** Initialises every class of this package named *Routes, so their static blocks register. */
    private static void loadRoutes() throws IOException {
        final URL dir = FestBackend.class.getResource(".");
        final File[] files = dir == null ? null : new File(dir.getPath()).listFiles();
        if (files == null) {
            return;
        }
        for (final File f : files) {
            final String name = f.getName();
            if (name.endsWith("Routes.class")) {
                try {
                    Class.forName(FestBackend.class.getPackage().getName() + "."
                            + name.substring(0, name.length() - 6), true, FestBackend.class.getClassLoader());
                } catch (ClassNotFoundException e) {
                    throw new IOException(e);
                }
            }
        }
    }
}
