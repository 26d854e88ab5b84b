/*
 * Lets a tab's content show or hide itself within a fragment transaction that the caller supplies.
 */
package com.bridania.master.content;

import android.support.v4.app.FragmentTransaction;

/**
 * What a tab shows: put on screen when the tab is selected, taken off when another is.
 */
public interface TabContent {

    void show(FragmentTransaction transaction);

    void hide(FragmentTransaction transaction);
}
