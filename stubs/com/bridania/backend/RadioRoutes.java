// Part of the festival backend stand-in: the radio's now-playing feed and stream, and the
// SoundCloud resolve API the radio and artist screens call.
package com.bridania.backend;

import org.json.JSONArray;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * {@code GET /nowplaying.xml}: the song a run or test puts in {@link #nowPlaying} (title, artist,
 * album) as the radio info XML. {@code GET /stream}: a SHOUTcast-style stream that sends each of
 * {@link #streamTitles} as ICY StreamTitle metadata, then ends. {@code GET /resolve.json}: the
 * tracks given in {@link #tracks} for the user named in the url parameter.
 */
public final class RadioRoutes {

    private static final int META_INT = 1024;
    private static final Pattern USER = Pattern.compile("soundcloud\\.com/([^/&]+)/tracks");

    public static volatile String[] nowPlaying;
    public static final List<String> streamTitles = new CopyOnWriteArrayList<>();
    /** Tracks by SoundCloud user name: each a JSON object with id, title and stream_url. */
    public static final Map<String, JSONArray> tracks = new ConcurrentHashMap<>();

    static {
        FestBackend.route("/nowplaying.xml", exchange -> {
            String[] song = nowPlaying;
            if (song == null) {
                FestBackend.respond(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            String xml = "<NowPlaying><SONG><TITLE>" + escape(song[0]) + "</TITLE><ARTIST>" + escape(song[1])
                    + "</ARTIST><ALBUM>" + escape(song[2]) + "</ALBUM></SONG></NowPlaying>";
            FestBackend.respond(exchange, 200, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
        });
        FestBackend.route("/stream", exchange -> {
            boolean metadata = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
            if (metadata) {
                exchange.getResponseHeaders().set("icy-metaint", String.valueOf(META_INT));
            }
            exchange.getResponseHeaders().set("Content-Type", "audio/aac");
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                for (String title : streamTitles) {
                    // These bytes are all zeros rather than encoded AAC audio, which a real
                    // SHOUTcast stream sends between its metadata blocks.
                    out.write(new byte[META_INT]);
                    if (metadata) {
                        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
                        int blocks = (text.length + 15) / 16;
                        byte[] block = new byte[1 + blocks * 16];
                        block[0] = (byte) blocks;
                        System.arraycopy(text, 0, block, 1, text.length);
                        out.write(block);
                    }
                    out.flush();
                }
            }
        });
        FestBackend.route("/resolve.json", exchange -> {
            // Any client_id parameter is ignored in this stub, whereas SoundCloud's API answers
            // 401 to a request without a valid client_id.
            String query = URLDecoder.decode(String.valueOf(exchange.getRequestURI().getRawQuery()), "UTF-8");
            Matcher m = USER.matcher(query);
            JSONArray list = m.find() ? tracks.get(m.group(1)) : null;
            if (list == null) {
                String error = "{\"errors\":[{\"error_message\":\"404 - Not Found\"}]}";
                FestBackend.respond(exchange, 404, "application/json", error.getBytes(StandardCharsets.UTF_8));
            } else {
                FestBackend.respond(exchange, 200, "application/json", list.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;");
    }

    private RadioRoutes() {
    }
}
