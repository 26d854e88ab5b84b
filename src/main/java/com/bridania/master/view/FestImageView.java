/*
 * A plain image view subclass for layouts; it has only the XML-inflation constructor, so it is
 * built from layouts.
 */
package com.bridania.master.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The app's image view as the layouts name it.
 */
public class FestImageView extends ImageView {

    public FestImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
