/*
 * Base list adapter giving subclasses empty pause and resume hooks to override when they run
 * background work.
 */
package com.bridania.master.adapter;

import android.widget.BaseAdapter;

/**
 * A list adapter whose background work (image loading) its screen pauses and resumes with it.
 */
public abstract class ItemListAdapter extends BaseAdapter {

    public void pause() {
    }

    public void resume() {
    }
}
