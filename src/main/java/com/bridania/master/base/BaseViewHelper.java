/*
 * Static helpers behind the base fragments: finding a host callback by type and attaching one
 * click listener to many views.
 */
package com.bridania.master.base;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * What the base fragments share: finding the host that implements a callback, and wiring click
 * listeners to views.
 */
public final class BaseViewHelper {

    private BaseViewHelper() {
    }

    /**
     * Returns the parent fragment or, failing that, the activity as the given callback type.
     */
    public static <T> T getCallback(Fragment fragment, Class<T> type) {
        // isInstance is false for a null parent, so a top-level fragment goes straight to the
        // activity.
        if (type.isInstance(fragment.getParentFragment())) {
            return type.cast(fragment.getParentFragment());
        }
        try {
            // Class.cast passes null through, so a detached fragment gets null rather than an
            // exception.
            return type.cast(fragment.getActivity());
        } catch (ClassCastException e) {
            // The rethrown message names the host activity and the interface it lacks.
            throw new ClassCastException(fragment.getActivity().getClass().getSimpleName() + " must implement " + type.getName());
        }
    }

    /**
     * Sets the listener on each view that is found under root by id. Missing views are skipped.
     */
    public static void setClickListeners(View.OnClickListener listener, View root, int[] ids) {
        // A null root, such as a fragment whose view is not made yet, wires nothing.
        if (root == null) {
            return;
        }
        for (int id : ids) {
            View view = root.findViewById(id);
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    public static void setClickListeners(View.OnClickListener listener, View[] views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }
}
