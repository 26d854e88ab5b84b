/*
 * Overlay that floods the whole canvas with the one colour from its row.
 */
package com.bridania.master.camera.filter;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;

import java.util.Map;

/**
 * A layer of one colour (ColorOverlays row, Color as "#RRGGBB").
 */
public class ColorOverlay extends Overlay {

    /** The festival package's ColorOverlays section. */
    public static final ModelTable TABLE = new PlainTable("ColorOverlays", null,
            "FilterId INTEGER,BlendMode TEXT,Color TEXT,Opacity REAL,Layer INTEGER");

    private Integer color;

    public ColorOverlay(Cursor cursor) {
        super(cursor);
        // Any RuntimeException here, from a missing Color column, a null value or a string
        // parseColor rejects, leaves color null and the overlay invalid.
        try {
            color = Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("Color")));
        } catch (RuntimeException e) {
            color = null;
        }
    }

    @Override
    public boolean isValid() {
        return color != null;
    }

    @Override
    public void draw(Canvas canvas, Map<String, Bitmap> images) {
        Paint paint = paint();
        // setColor replaces the paint's alpha with the colour's, so the paint's own alpha is saved
        // and combined: paint alpha 128 with an opaque colour gives 128*255/255 = 128, and with a
        // #80RRGGBB colour gives 128*128/255 = 64.
        int alpha = paint.getAlpha();
        paint.setColor(color);
        paint.setAlpha(alpha * Color.alpha(color) / 255);
        canvas.drawPaint(paint);
    }
}
