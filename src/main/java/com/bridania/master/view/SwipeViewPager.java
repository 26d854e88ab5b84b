/*
 * A plain pager subclass that adds no behaviour; it has only the XML-inflation constructor, so it
 * is built from layouts.
 */
package com.bridania.master.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the swipe_activity layout.
 */
public class SwipeViewPager extends ViewPager {

    public SwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
