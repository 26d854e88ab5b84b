/*
 * Searches a view tree depth first in pre-order. Each view is tested before its children, children
 * are visited in index order, and the first match wins.
 */
package com.bridania.master;

import android.view.View;
import android.view.ViewGroup;

import java.util.function.Predicate;

/** The tests' one search of a view tree. */
public final class Views {

    private Views() {
    }

    /** The first view, depth first from this one, that matches; null when none does. */
    public static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        // A view that is not a ViewGroup ends the loop at once, so leaves only test themselves.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
