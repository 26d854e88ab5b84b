/*
 * Holder for the selection listener interface; the private constructor keeps it from being
 * instantiated.
 */
package com.bridania.master.adapter;

/**
 * Listeners of adapters whose rows can be selected.
 */
public final class SelectionListeners {

    private SelectionListeners() {
    }

    /**
     * Told when the row at a position is selected or deselected.
     */
    public interface OnSelectionListener {

        /**
         * value is true when the row becomes selected.
         */
        void onSelectionChanged(int position, boolean value);
    }
}
