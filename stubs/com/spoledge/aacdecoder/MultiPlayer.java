/*
 * Stand-in for the aacdecoder library's MultiPlayer. It opens the stream on its own thread, asks
 * for ICY metadata and reports each StreamTitle to the callback, as the library does; it decodes
 * and plays no sound.
 */
package com.spoledge.aacdecoder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MultiPlayer {

    private static final Pattern ICY_FIELD = Pattern.compile("(\\w+)='(.*?)';");

    private volatile PlayerCallback playerCallback;
    private volatile Thread thread;
    private volatile InputStream stream;

    public void setPlayerCallback(PlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
    }

    public void playAsync(final String url) {
        stop();
        Thread player = new Thread(new Runnable() {
            @Override
            public void run() {
                play(url);
            }
        }, "MultiPlayer");
        thread = player;
        player.start();
    }

    public void stop() {
        Thread player = thread;
        thread = null;
        InputStream in = stream;
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        if (player != null && player != Thread.currentThread()) {
            try {
                player.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void play(String url) {
        Thread self = Thread.currentThread();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url.replaceFirst("^icy://", "http://")).openConnection();
            connection.setRequestProperty("Icy-MetaData", "1");
            int metaInt = connection.getHeaderFieldInt("icy-metaint", 0);
            stream = connection.getInputStream();
            PlayerCallback callback = playerCallback;
            if (callback != null) {
                // No AudioTrack is made, so playerAudioTrackCreated and playerPCMFeedBuffer are
                // never called here, unlike the library, which calls both while it plays.
                callback.playerStarted();
            }
            byte[] audio = new byte[Math.max(metaInt, 4096)];
            while (thread == self) {
                if (metaInt > 0) {
                    if (!readFully(audio, metaInt)) {
                        break;
                    }
                    int length = stream.read() * 16;
                    if (length < 0) {
                        break;
                    }
                    byte[] meta = new byte[length];
                    if (!readFully(meta, length)) {
                        break;
                    }
                    Matcher m = ICY_FIELD.matcher(new String(meta, StandardCharsets.UTF_8));
                    while (m.find()) {
                        callback = playerCallback;
                        if (callback != null) {
                            callback.playerMetadata(m.group(1), m.group(2));
                        }
                    }
                } else if (stream.read(audio) < 0) {
                    break;
                }
            }
        } catch (IOException e) {
            PlayerCallback callback = playerCallback;
            if (callback != null && thread == self) {
                callback.playerException(e);
            }
        } finally {
            InputStream in = stream;
            stream = null;
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            PlayerCallback callback = playerCallback;
            if (callback != null) {
                // Always passes 0 as perf, where the library reports how much faster its decoder
                // runs than playback, in percent.
                callback.playerStopped(0);
            }
        }
    }

    private boolean readFully(byte[] buffer, int length) throws IOException {
        int read = 0;
        while (read < length) {
            int n = stream.read(buffer, read, length - read);
            if (n < 0) {
                return false;
            }
            read += n;
        }
        return true;
    }
}
