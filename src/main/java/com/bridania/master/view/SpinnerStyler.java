/*
 * Sets only the drop-down popup's background, to the action bar colour from the app's resources;
 * the closed spinner's own look is left alone.
 */
package com.bridania.master.view;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.widget.Spinner;

import com.bridania.master.AppResources;

/**
 * Gives the action bar spinners the app's colours.
 */
public final class SpinnerStyler {

    private SpinnerStyler() {
    }

    public static void style(Spinner spinner, Resources resources) {
        spinner.setPopupBackgroundDrawable(new ColorDrawable(resources.getColor(AppResources.ColorRes.actionbar_background)));
    }
}
