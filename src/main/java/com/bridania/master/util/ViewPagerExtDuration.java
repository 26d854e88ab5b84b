/*
 * A pager whose page-change animations run for a multiple of their usual length. The constructor
 * swaps the pager's scroller for one that scales every requested duration and keeps the pager's
 * own interpolator, so only the timing changes.
 */
package com.bridania.master.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager whose page changes scroll slower or faster by a factor.
 */
public class ViewPagerExtDuration extends ViewPager {

    /**
     * Read at each scroll rather than at construction, so a later setScrollDurationFactor call
     * takes effect on the next page change; the default of 1 keeps the usual timing.
     */
    private double scrollDurationFactor = 1;

    public ViewPagerExtDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            // ViewPager keeps its Scroller in a private field; this is its only way in.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            scroller.set(this, new Scroller(context, (Interpolator) interpolator.get(null)) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    // The scaled duration is truncated to int: with a factor of 2, a 600 ms scroll
                    // takes 1200 ms; with 0.5, a 250 ms one takes 125 ms.
                    super.startScroll(startX, startY, dx, dy, (int) (duration * scrollDurationFactor));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setScrollDurationFactor(double scrollDurationFactor) {
        this.scrollDurationFactor = scrollDurationFactor;
    }
}
