package com.bridania.master.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Used to add a custom typeface to a span.
 */
public final class CustomTypefaceSpan extends MetricAffectingSpan {
    /**
     * Resolved once at construction. It is null if the font could not be loaded, and
     * setTypeface(null) then clears to the default typeface.
     */
    private Typeface typeface;

    /**
     * Wraps the font passed into a MetricAffectingSpan
     *
     * @param context The app context used to generate both the Resources and CacheDir
     * @param font    The apps desired font to use
     */
    public CustomTypefaceSpan(Context context, AppFont font) {
        this.typeface = font.getTypeface(context);
    }

    /**
     * Implementation of the MetricAffectingSpan interface, this will be where the text measurement is affected.
     * We want to change the Typeface in this method. See {@link android.text.style.MetricAffectingSpan} for more
     * details.
     *
     * @param tp
     */
    @Override
    public final void updateMeasureState(TextPaint tp) {
        // Measure and draw set the same typeface and flag, so the measured width matches the drawn
        // text.
        tp.setTypeface(this.typeface);
        // OR adds subpixel positioning without dropping flags already set.
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    /**
     * Implementation of MetricAffectingSpan interface. This version also changes the Typeface of the Drawing Canvas paint.
     *
     * @param tp
     */
    @Override
    public final void updateDrawState(TextPaint tp) {
        tp.setTypeface(this.typeface);
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
