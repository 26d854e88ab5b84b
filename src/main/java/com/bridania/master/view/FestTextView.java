/*
 * A plain text view subclass for layouts; it has only the XML-inflation constructor, so it is
 * built from layouts.
 */
package com.bridania.master.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view as the layouts name it.
 */
public class FestTextView extends TextView {

    public FestTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
