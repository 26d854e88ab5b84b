/*
 * Stores and reads bitmaps as files in the app's private storage, and deletes files by path. Save
 * and load open streams through the Context's private file API, report failure by returning false
 * or null rather than throwing, and always close their stream in a finally block through the
 * matching closeStream overload.
 */
package com.bridania.master.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapFileStore {

    @SuppressWarnings("unused")
    private static final String TAG = BitmapFileStore.class.getSimpleName();

    /**
     * Saves the bitmap as a PNG in the app's private files.
     */
    public static boolean saveBitmap(Context c, String filename, Bitmap bitmap) {

        // The result stays false unless compress returns without throwing, so any failure,
        // including a null bitmap, yields false.
        OutputStream out = null;
        boolean result = false;

        try {
            out = c.openFileOutput(filename, Context.MODE_PRIVATE);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            result = true;
        } catch (Exception e) {
            // a failed save is reported through the return value
        } finally {
            closeStream(out);
        }

        return result;
    }

    public static Bitmap loadBitmap(Context c, String filename) {

        FileInputStream in = null;
        Bitmap bitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        try {
            in = c.openFileInput(filename);
            // decodeStream returns null for data it cannot decode, so a corrupt file also yields
            // null, just like a missing one.
            bitmap = BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            // a missing file yields null
        } finally {
            closeStream(in);
        }

        return bitmap;
    }

    private static void closeStream(InputStream in) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void closeStream(OutputStream out) {
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike save and load, the name is used as a plain path and is not resolved inside the app's
     * private files directory; the boolean from delete is ignored, so a failed delete goes
     * unnoticed.
     */
    public static void deleteFile(String fileName) {
        try {
            File thisFile = new File(fileName);
            thisFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
