/*
 * A plain button subclass for layouts; it has only the XML-inflation constructor, so it is built
 * from layouts.
 */
package com.bridania.master.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button as the layouts name it.
 */
public class FestButton extends Button {

    public FestButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
