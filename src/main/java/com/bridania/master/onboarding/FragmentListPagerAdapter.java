/*
 * Supplies a view pager with pages taken from a list of fragments, one page per entry, in list
 * order.
 */
package com.bridania.master.onboarding;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public final class FragmentListPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public FragmentListPagerAdapter(List<Fragment> fragments, FragmentManager fragmentManager) {

        super(fragmentManager);

        this.fragments = fragments;
    }

    @Override
    public final Fragment getItem(int offset) {
        return fragments.get(offset);
    };

    @Override
    public final int getCount() {
        // A null list counts as zero pages, and getItem does no null check of its own.
        return (fragments == null) ? 0 : fragments.size();
    }
}
