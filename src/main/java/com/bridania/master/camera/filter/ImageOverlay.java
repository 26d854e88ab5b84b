/*
 * Overlay that draws a fetched image across the whole canvas, looked up by its name in the map of
 * loaded images.
 */
package com.bridania.master.camera.filter;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;

import java.util.Map;

/**
 * A layer of an image (ImageOverlays row, ImageName the image's URL), stretched over the photo.
 */
public class ImageOverlay extends Overlay {

    /** The festival package's ImageOverlays section. */
    public static final ModelTable TABLE = new PlainTable("ImageOverlays", null,
            "FilterId INTEGER,BlendMode TEXT,ImageName TEXT,Opacity REAL,Layer INTEGER");

    public final String imageName;

    public ImageOverlay(Cursor cursor) {
        super(cursor);
        imageName = cursor.getString(cursor.getColumnIndexOrThrow("ImageName"));
    }

    @Override
    public boolean isValid() {
        // A null or empty name makes the overlay invalid.
        return imageName != null && imageName.length() != 0;
    }

    @Override
    public void draw(Canvas canvas, Map<String, Bitmap> images) {
        Bitmap image = images.get(imageName);
        // A name with no loaded bitmap draws nothing instead of failing.
        if (image != null) {
            // A null source rectangle takes the whole bitmap, and the destination is the full
            // canvas, so the image is scaled to it without keeping its aspect ratio.
            canvas.drawBitmap(image, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), paint());
        }
    }
}
