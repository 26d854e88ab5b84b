/*
 * Contract for turning a raw info feed stream into the current song.
 */
package com.bridania.master.radio;

import java.io.InputStream;

/**
 * Reads the song now playing from the radio info feed.
 */
public interface RadioParser {

    RadioPlayer.SongInfo parse(InputStream stream) throws Exception;
}
