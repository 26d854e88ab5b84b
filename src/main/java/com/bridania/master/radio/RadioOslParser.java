/*
 * Turns the now-playing feed into a SongInfo by keeping its last non-blank line, trimmed, and
 * splitting it at the first " - ". For example, "Band - Live - Intro" gives artist Band and title
 * "Live - Intro", and a line without the separator becomes the title with no artist. A feed of
 * only blank lines gives null. Closing the reader in finally also closes the underlying stream.
 */
package com.bridania.master.radio;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads the plain-text now-playing feed: its last non-empty line is "ARTIST - TITLE".
 */
public class RadioOslParser implements RadioParser {

    @Override
    public RadioPlayer.SongInfo parse(InputStream stream) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        try {
            String last = null;
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (!line.trim().isEmpty()) {
                    last = line.trim();
                }
            }
            if (last == null) {
                return null;
            }
            int dash = last.indexOf(" - ");
            return dash < 0 ? RadioPlayer.SongInfo.create(last, null, null)
                    : RadioPlayer.SongInfo.create(last.substring(dash + 3), last.substring(0, dash), null);
        } finally {
            reader.close();
        }
    }
}
