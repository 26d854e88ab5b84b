/*
 * Loads the app's bundled fonts as Typeface objects and keeps recent ones in a shared in-memory
 * cache. Each constant pairs a numeric id, which fromId uses for lookup, with a raw resource. On a
 * cache miss, getTypeface copies the raw resource into a temporary file in the cache directory,
 * builds the Typeface from that file, deletes the file and caches the result under the resource
 * id. A failed copy gives null rather than an exception.
 */
package com.bridania.master.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.bridania.master.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wrapper class for apps fonts helps simplify font loading.
 */
public enum AppFont {
    FEST_FONT_TTF(1, R.raw.fest_font_ttf),
    FEST_FONT_OTF(2, R.raw.fest_font_otf),
    FEST_FONT_TTF_1(3, R.raw.fest_font_ttf_1),
    FEST_FONT_OTF_1(4, R.raw.fest_font_otf_1),
    FEST_FONT_TTF_2(5, R.raw.fest_font_ttf_2),
    FEST_FONT_OTF_2(6, R.raw.fest_font_otf_2),
    FEST_FONT_TTF_3(7, R.raw.fest_font_ttf_3),
    ROBOTO_REGULAR(8, R.raw.roboto_regular),
    ROBOTO_LIGHT(9, R.raw.roboto_light),
    ROBOTO_THIN(10, R.raw.roboto_thin),
    ROBOTO_CONDENSED(11, R.raw.roboto_condensed_regular),
    ROBOTO_CONDENSED_BOLD(12, R.raw.roboto_condensed_bold),
    ROBOTO_CONDENSED_LIGHT(13, R.raw.roboto_condensed_light),
    ROBOTO_CONDENSED_ITALIC(14, R.raw.roboto_condensed_italic),
    ROBOTO_BOLD(15, R.raw.roboto_bold),
    ROBOTO_MEDIUM(16, R.raw.roboto_medium);

    private final static String TAG = AppFont.class.getSimpleName();
    // should only have 5 typefaces in memory, provides a different key other than enum to simplify implementation
    private static LruCache<Integer, Typeface> typefaceCache = new LruCache<>(5);

    private final int id;
    private final int resourceId;

    AppFont(int id, int resourceId) {
        this.id = id;
        this.resourceId = resourceId;
    }

    public final Typeface getTypeface(Context context) {
        Typeface typeface = typefaceCache.get(this.resourceId);
        if (typeface == null) {
            // A resource id N gives the file N.raw; a file already present is used as is instead
            // of being copied again.
            File file = new File(context.getCacheDir() + File.separator + this.resourceId + ".raw");
            if (!file.exists()) {
                try {
                    copyFontToFile(context, file);
                } catch (IOException e) {
                    // Removes a partial copy so the next call copies again instead of reusing a
                    // truncated file.
                    file.delete();
                    Log.e(TAG, "Error copying font to file system.", e);
                    return null;
                }
            }
            // create the typeface object from file
            typeface = Typeface.createFromFile(file);
            // The file is needed only while the Typeface is built, so it is removed once the
            // object exists.
            file.delete();
            typefaceCache.put(this.resourceId, typeface);
        }
        return typeface;
    }

    private void copyFontToFile(Context context, File file) throws IOException {
        Resources r = context.getResources();
        InputStream is = r.openRawResource(this.resourceId);
        // The buffer is sized from the stream's available() estimate, and the loop writes each
        // chunk until read returns zero or -1.
        byte[] buffer = new byte[is.available()];
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        try {
            int bytesRead = 0;
            while ((bytesRead = is.read(buffer)) > 0) {
                bos.write(buffer, 0, bytesRead);
            }
        } finally {
            bos.close();
            is.close();
        }
    }

    /**
     * Scans the constants in declaration order and returns the one with the given id, or null when
     * none matches; the ids run from 1 to 16.
     */
    public static AppFont fromId(int id) {
        AppFont font = null;
        for (AppFont v : AppFont.values()) {
            if (v.id == id) {
                font = v;
                break;
            }
        }
        return font;
    }
}
