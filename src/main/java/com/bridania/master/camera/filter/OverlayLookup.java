/*
 * Maps a layer's blend-mode key to an Android PorterDuff mode for Overlay.paint. An unknown or
 * null key yields null, so the layer draws with the paint's default mode.
 */
package com.bridania.master.camera.filter;

import android.graphics.PorterDuff;

import java.util.Locale;

/**
 * The blend modes an overlay key may name.
 */
public final class OverlayLookup {

    private OverlayLookup() {
    }

    /**
     * The blend mode for a key such as "Multiply", or null when the key is unknown.
     */
    public static PorterDuff.Mode find(String key) {
        if (key == null) {
            return null;
        }
        // Lowercasing with Locale.US makes the match case-insensitive on every device locale:
        // "MULTIPLY" and "Multiply" both give MULTIPLY.
        switch (key.toLowerCase(Locale.US)) {
            case "normal": return PorterDuff.Mode.SRC_OVER;
            case "multiply": return PorterDuff.Mode.MULTIPLY;
            case "screen": return PorterDuff.Mode.SCREEN;
            case "overlay": return PorterDuff.Mode.OVERLAY;
            case "darken": return PorterDuff.Mode.DARKEN;
            case "lighten": return PorterDuff.Mode.LIGHTEN;
            case "add": return PorterDuff.Mode.ADD;
            default: return null;
        }
    }
}
