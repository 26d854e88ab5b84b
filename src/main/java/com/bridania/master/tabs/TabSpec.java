/*
 * Wraps one fragment as tab content: show either attaches the fragment already held or adds it to
 * content_frame under the tab's tag, and hide detaches it. Because detaching keeps the fragment
 * object, it is made only once, lazily from tabInfo on the first show unless one was passed in.
 * Both calls only queue operations on the caller's FragmentTransaction; nothing here commits it.
 */
package com.bridania.master.tabs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.FragmentTabAdapter;
import com.bridania.master.content.TabContent;

/**
 * A tab whose content is a fragment in content_frame: made on first show, attached on show and
 * detached on hide.
 */
public class TabSpec<T extends Fragment> implements TabContent {

    public final FragmentTabAdapter.TabInfo tabInfo;
    private Fragment fragment;

    public TabSpec(Activity activity, String tag, Class<T> fragmentClass, Fragment fragment, Bundle args) {
        // Missing args become an empty Bundle, so tabInfo.args is never null when handed to a
        // fragment.
        this.tabInfo = new FragmentTabAdapter.TabInfo(fragmentClass, tag, tag, args != null ? args : new Bundle());
        this.fragment = fragment;
    }

    public TabSpec(Activity activity, String tag, Class<T> fragmentClass, Bundle args) {
        this(activity, tag, fragmentClass, null, args);
    }

    @Override
    public void show(FragmentTransaction transaction) {
        if (fragment == null) {
            fragment = tabInfo.createFragment();
        } else if (fragment.getArguments() == null && !fragment.isAdded()) {
            fragment.setArguments(tabInfo.args);
        }
        // A fragment that is added or detached already belongs to the fragment manager and is
        // re-attached; a new one is added under the tab's tag so it can be found by that tag
        // later.
        if (fragment.isAdded() || fragment.isDetached()) {
            transaction.attach(fragment);
        } else {
            transaction.add(AppResources.IdRes.content_frame, fragment, tabInfo.tag);
        }
    }

    @Override
    public void hide(FragmentTransaction transaction) {
        onDetach(transaction);
    }

    public void onDetach(FragmentTransaction transaction) {
        // A tab that was never shown has no fragment, so there is nothing to detach.
        if (fragment != null) {
            transaction.detach(fragment);
        }
    }
}
