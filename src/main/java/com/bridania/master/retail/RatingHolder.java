/*
 * A small indicator rating bar with five stars in whole-star steps, which the user cannot change
 * by touch.
 */
package com.bridania.master.retail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * A small read-only row of five stars showing a whole-number rating.
 */
public class RatingHolder extends RatingBar {

    public RatingHolder(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.ratingBarStyleSmall);
        setNumStars(5);
        setStepSize(1);
        setIsIndicator(true);
    }

    /**
     * Accepts ratings held as double and passes them on as float.
     */
    public void setRating(double rating) {
        setRating((float) rating);
    }
}
