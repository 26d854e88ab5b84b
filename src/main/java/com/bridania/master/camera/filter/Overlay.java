/*
 * Describes one filter layer read from a database row and draws it onto a canvas. The constructor
 * takes the blend-mode key, layer number and opacity from the cursor's current row. Subclasses
 * decide whether the layer is valid and what draw puts down, using paint() for the shared blend
 * and alpha settings. compareTo orders layers by Layer, so a sorted list draws from the bottom up.
 */
package com.bridania.master.camera.filter;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.Map;

/**
 * One layer of a filter: drawn over the photo with the blend mode its key names, at its opacity.
 * Layers are drawn in ascending Layer order.
 */
public abstract class Overlay implements Comparable<Overlay> {

    public final String key;
    final int layer;
    final float opacity;

    Overlay(Cursor cursor) {
        key = cursor.getString(cursor.getColumnIndexOrThrow("BlendMode"));
        layer = cursor.getInt(cursor.getColumnIndexOrThrow("Layer"));
        opacity = cursor.getFloat(cursor.getColumnIndexOrThrow("Opacity"));
    }

    public abstract boolean isValid();

    /**
     * Draws this layer over the whole canvas; images holds the image layers' pictures by name.
     */
    public abstract void draw(Canvas canvas, Map<String, Bitmap> images);

    /**
     * A paint with this layer's blend mode and opacity; a mode the app does not know draws plainly.
     */
    final Paint paint() {
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        PorterDuff.Mode mode = OverlayLookup.find(key);
        paint.setXfermode(mode == null ? null : new PorterDuffXfermode(mode));
        // Opacity scales the 0–255 alpha: an opacity of 0.5 gives Math.round(127.5) = 128.
        paint.setAlpha(Math.round(255 * opacity));
        return paint;
    }

    @Override
    public int compareTo(Overlay other) {
        return layer < other.layer ? -1 : (layer == other.layer ? 0 : 1);
    }
}
