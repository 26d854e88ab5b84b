package com.bridania.master.adapter;

/**
 * Listeners of adapters whose items can be switched on and off.
 */
public final class SelectionListeners {

    public interface OnSelectionListener {
        void onSelectionChanged(int position, boolean value);
    }
}
