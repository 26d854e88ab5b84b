/*
 * Feeds a ViewPager with one fragment per tab description. Pages are made by reflection from each
 * TabInfo. The fragments the pager actually instantiates are remembered by position so callers can
 * reach the live page, and tags let callers find a tab's position.
 */
package com.bridania.master.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager pages made from a list of tabs: each page is a new instance of its tab's fragment class
 * with the tab's arguments, titled with the tab's title.
 */
public class FragmentTabAdapter extends FragmentPagerAdapter {

    private final List<TabInfo> tabs;
    /**
     * Position to the fragment the pager last instantiated there; filled only by instantiateItem.
     */
    private final SparseArray<Fragment> fragments = new SparseArray<>();

    public FragmentTabAdapter(FragmentActivity activity, List<TabInfo> tabs) {
        super(activity.getSupportFragmentManager());
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager calls this only when its fragment manager has no fragment for the position
        // yet, so each call makes a fresh instance.
        return tabs.get(position).createFragment();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).title;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns the fragment already in the fragment manager when there is one, so the map
        // holds the page really shown rather than a new copy.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    /**
     * The fragment the pager shows at this position, or a new one when it has none yet.
     */
    public Fragment getFragment(int position) {
        Fragment fragment = fragments.get(position);
        // The fallback is only created, not added to the pager or the fragment manager.
        return fragment != null ? fragment : getItem(position);
    }

    /**
     * The position of the tab with this tag, or -1.
     */
    public int getPositionForTag(String tag) {
        for (int i = 0; i < tabs.size(); i++) {
            // The first match wins; a later tab with the same tag is never found.
            if (tabs.get(i).tag.equals(tag)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A tab: its fragment class, title, tag and the fragment's arguments. The sort order some
     * callers give only decides their own ordering.
     */
    public static class TabInfo {

        public final Class<?> fragmentClass;
        public final String title;
        public final String tag;
        public final Bundle args;

        public TabInfo(Class<?> fragmentClass, String title, String tag, Bundle args) {
            this.fragmentClass = fragmentClass;
            this.title = title;
            this.tag = tag;
            this.args = args;
        }

        public TabInfo(Class<?> fragmentClass, String title, String tag) {
            this(fragmentClass, title, tag, null);
        }

        public TabInfo(Class<?> fragmentClass, String title, String tag, int sortOrder) {
            this(fragmentClass, title, tag, null);
        }

        public TabInfo(Class<?> fragmentClass, String title, String tag, Bundle args, int sortOrder) {
            this(fragmentClass, title, tag, args);
        }

        public Fragment createFragment() {
            try {
                // Needs a Fragment subclass with a public no-argument constructor; a failure to
                // construct is rethrown unchecked, and a class that is not a Fragment fails the
                // cast.
                Fragment fragment = (Fragment) fragmentClass.newInstance();
                // With null args the fragment simply has no arguments.
                fragment.setArguments(args);
                return fragment;
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException("Cannot make " + fragmentClass, e);
            }
        }
    }
}
