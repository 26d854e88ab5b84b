/*
 * A layered drawable tinted as a whole by one colour filter, which it switches between two colours
 * as the pressed state comes and goes.
 */
package com.bridania.master.view;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Layers drawn in one colour: the normal colour, or the pressed colour while pressed.
 */
public class TintedDrawable extends LayerDrawable {

    private final int color;
    private final int pressedColor;
    private final PorterDuff.Mode mode;

    public TintedDrawable(Drawable[] layers, int color, int pressedColor, PorterDuff.Mode mode) {
        super(layers);
        this.color = color;
        this.pressedColor = pressedColor;
        this.mode = mode;
        setColorFilter(color, mode);
    }

    @Override
    protected boolean onStateChange(int[] states) {
        // Any state list that contains state_pressed picks the pressed colour: {enabled, pressed}
        // gives pressedColor, and {enabled} gives color.
        boolean pressed = false;
        for (int state : states) {
            pressed |= state == android.R.attr.state_pressed;
        }
        setColorFilter(pressed ? pressedColor : color, mode);
        return super.onStateChange(states);
    }

    @Override
    public boolean isStateful() {
        return true;
    }
}
