/*
 * Tests swipe navigation on the older ten-image features screen by sending synthetic touches to
 * parent_layout. The shown page is read from the drawable resource behind the view_flipper
 * ImageView and mapped to its index in IMAGES. Because the assertions count relative to the
 * starting page modulo 10, they hold whichever page the activity opens on, and they cover stepping
 * forward, a swipe too short to count, and wrapping backwards.
 */
package com.bridania.master.demo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bridania.master.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BridaniaFeaturesOldTest {

    /**
     * Index in this array is the page number that page reports, so the order must match the
     * screen's page order.
     */
    private static final int[] IMAGES = {AppResources.AppDrawables.features_image0, AppResources.AppDrawables.features_image1,
            AppResources.AppDrawables.features_image2, AppResources.AppDrawables.features_image3, AppResources.AppDrawables.features_image4,
            AppResources.AppDrawables.features_image5, AppResources.AppDrawables.features_image6, AppResources.AppDrawables.features_image7,
            AppResources.AppDrawables.features_image8, AppResources.AppDrawables.features_image9};

    /**
     * A bare down and up at y = 10, 50 ms apart and with no move events; only the horizontal
     * distance from fromX to toX differs between calls.
     */
    private static void swipe(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    private static int page(BridaniaFeaturesOld activity) {
        ImageView image = activity.findViewById(AppResources.IdRes.view_flipper);
        // The shadow reports the resource id the drawable was made from; an id not in IMAGES gives
        // -1.
        int id = shadowOf(image.getDrawable()).getCreatedFromResId();
        for (int i = 0; i < IMAGES.length; i++) {
            if (IMAGES[i] == id) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void swipesStepThroughTheTenPagesAndWrapAround() {
        BridaniaFeaturesOld activity = Robolectric.buildActivity(BridaniaFeaturesOld.class).setup().get();
        View parent = activity.findViewById(AppResources.IdRes.parent_layout);
        int start = page(activity);
        // A 150 px swipe to the left advances one page.
        swipe(parent, 300, 150);
        assertEquals((start + 1) % 10, page(activity));
        // A 50 px swipe must leave the page unchanged.
        swipe(parent, 300, 250);
        assertEquals("a short swipe is ignored", (start + 1) % 10, page(activity));
        // Each 200 px swipe to the right goes back one page. From start 0 the page goes 1, 0, 9,
        // 8, which is (start + 1 - 3) mod 10, written as (start + 8) % 10.
        for (int i = 0; i < 3; i++) {
            swipe(parent, 100, 300);
        }
        assertEquals((start + 8) % 10, page(activity));
    }
}
