/*
 * Resolves the app's fixed theme colours from colour resources: one each for the action bar, its
 * icons, accent text and body text. Nothing is cached, and every call reads through the given
 * context's Resources.
 */
package com.bridania.master.theme;

import android.content.Context;

import com.bridania.master.AppResources;

/**
 * The app's theme colours.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /**
     * The action bar's colour.
     */
    public static int getPrimaryColor(Context context) {
        return context.getResources().getColor(AppResources.ColorRes.actionbar_background);
    }

    /**
     * The colour of icons on the action bar.
     */
    public static int getIconColor(Context context) {
        return context.getResources().getColor(AppResources.ColorRes.white);
    }

    /**
     * The festival's colour, for highlighted text.
     */
    public static int getAccentColor(Context context) {
        return context.getResources().getColor(AppResources.ColorRes.main_fest_color);
    }

    /**
     * Body text colour, taken from the black colour resource.
     */
    public static int getTextColor(Context context) {
        return context.getResources().getColor(AppResources.ColorRes.black);
    }
}
