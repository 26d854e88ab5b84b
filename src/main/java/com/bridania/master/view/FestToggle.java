/*
 * An image view that acts as a checkbox. setChecked stores the state in the public field and shows
 * the platform's checked or unchecked box to match, and the toggle starts unchecked.
 */
package com.bridania.master.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An on/off switch whose state the screen sets: a tap does not flip it by itself, the screen's
 * click handler decides and calls setChecked.
 */
public class FestToggle extends ImageView {

    /**
     * Writing this field directly leaves the image as it was; setChecked keeps the field and the
     * image in step.
     */
    public boolean checked;

    public FestToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChecked(false);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        setImageResource(checked ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
    }
}
