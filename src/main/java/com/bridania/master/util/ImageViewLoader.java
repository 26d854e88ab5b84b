/*
 * Decodes cached image files at a size close to a target area and delivers them to ImageViews. It
 * plays both roles for its own ImageFileCache: load decodes on a pool thread, and onImageLoaded
 * runs on the constructing thread, where it caches the bitmap softly and sets it on each waiting
 * view still bound to that URL. The maps are plain HashMaps, and the view-related ones are touched
 * only from the callback thread in this class.
 */
package com.bridania.master.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.bridania.master.AppResources;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageViewLoader implements ImageFileCache.ImageCallback, ImageFileCache.ImageSource
{
    private static final String TAG = ImageViewLoader.class.getSimpleName();
    /**
     * This class only reads viewUrls, to tell whether a view has since been rebound to another
     * URL.
     */
    public final HashMap<ImageView, String> viewUrls = new HashMap<>();
    public final HashMap<String, ArrayList<ImageView>> pendingViews = new HashMap<>();
    /**
     * Entries are put but never removed here, and soft references let the runtime reclaim the
     * bitmaps under memory pressure.
     */
    public final HashMap<String, SoftReference<Bitmap>> softCache = new HashMap<>();
    public ImageFileCache loader;

    private static final int spinnerResId = AppResources.AppDrawables.spinning_wheel;

    private final int targetArea;
    /**
     * One static animation, configured in the static block, is shared by every instance; it spins
     * forever, one full turn per second at constant speed.
     */
    private static final RotateAnimation spinAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    
    static {
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setDuration(1000);
        spinAnimation.setInterpolator(new LinearInterpolator());
    }
    

    
    public ImageViewLoader(Context context, int targetWidthDpi, int targetHeightDpi) {
        loader = new ImageFileCache(context, this, this);
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
                    targetWidthDpi, 
                    metrics);
            float py = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
                    targetHeightDpi, 
                    metrics);
        // Stored in square pixels. For example, a 100 x 100 dp target at density 2.0 gives 200 x
        // 200 = 40000.
        targetArea = (int)(px * py);
    }

    /**
     * A null value drops the waiting views without touching them, so any spinner animation on them
     * keeps running.
     */
    @Override
    public final void onImageLoaded(String url, Object val) {
        if(val == null) {
            pendingViews.remove(url);
        } else {
            final Bitmap bitmap = (Bitmap) val;
            softCache.put(url, new SoftReference<>(bitmap));
            ArrayList<ImageView> viewsToUpdate = pendingViews.get(url);
            if(viewsToUpdate != null) {
                for(ImageView view : viewsToUpdate){
                    // Skips views that were rebound to another URL while this image was loading,
                    // so a reused view never shows a stale image.
                    if(url.equals(viewUrls.get(view))) {
                        view.clearAnimation();
                        view.setImageBitmap(bitmap);
                    }
                }
                pendingViews.remove(url);
            }
        }

    }

    @Override
    public final Object load(String url){
         BitmapFactory.Options o = new BitmapFactory.Options();
         o.inJustDecodeBounds = true;
         if(loader == null){
             return null;
         }
         // A bounds-only decode reads just the dimensions; for a missing or undecodable file,
         // outWidth and outHeight stay at -1.
         BitmapFactory.decodeFile(loader.getCachePath(url), o);
         int inWidth = o.outWidth;
         int inHeight = o.outHeight;
         int inArea = inWidth * inHeight;
         // The sample is the square root of the area ratio. For example, a 1600x1200 image
         // (1920000) against a target of 40000 gives a ratio of 48 and a sample of 6, before
         // toSampleSize adjusts it.
         int sample = targetArea == 0 ? 1 : (int)Math.sqrt(inArea / (double) targetArea);
         sample = AppUtils.toSampleSize(sample);
         // An unreadable file gives -1 x -1 = 1, so it is deleted and null is returned, which lets
         // a later download replace it.
         if (inArea <= 1) {
             loader.getCacheFile(url).delete();
             return null;
         }
         o.inJustDecodeBounds = false;
         o.inSampleSize = sample;
         Bitmap bitmap = null;
         try {
             if (loader != null) {
                bitmap = BitmapFactory.decodeFile(loader.getCachePath(url), o);
             } else {
                 return null;
             }
         } catch(OutOfMemoryError err) {
         }
         if(bitmap == null){
             new StringBuilder("Failed to decode bitmap ").append(url).append(" of size ").append(inWidth)
                     .append("x")
                     .append(inHeight)
                     .append(" with sample ")
                     .append(sample)
                     .append(" for target area of ")
                     .append(targetArea);
         }
        return bitmap;
    }

}
