/*
 * Turns raw bytes into one line of standard Base64 text with the platform encoder; nothing is
 * stored.
 */
package com.bridania.master.util;

import android.util.Base64;

/**
 * Encodes bytes for text protocols.
 */
public final class EncodingUtils {

    private EncodingUtils() {
    }

    /**
     * Base64 without line breaks.
     */
    public static String encode(byte[] data) {
        // Without NO_WRAP the encoder breaks lines every 76 characters; three input bytes become
        // four characters.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
