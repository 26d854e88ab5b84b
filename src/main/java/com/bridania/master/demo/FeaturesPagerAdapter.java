/*
 * Supplies the pager with nine feature pages, each a BridaniaFeaturesFragment for one image,
 * titled from a parallel list, and turns on the email tap only on the last page. As a
 * FragmentStatePagerAdapter it may destroy off-screen fragments and later recreate them through
 * getItem.
 */
package com.bridania.master.demo;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bridania.master.AppResources;

import java.util.ArrayList;

public final class FeaturesPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * These are parallel lists indexed by page: titles.get(i) labels the page that shows
     * imageResIds.get(i). Both must keep the same length and order.
     */
    private ArrayList<Integer> imageResIds;
    private ArrayList<String> titles;

    public FeaturesPagerAdapter(final FragmentManager fragmentManager) {
        super(fragmentManager);

        imageResIds = new ArrayList<Integer>();
        imageResIds.add(AppResources.AppDrawables.features_image0);
        imageResIds.add(AppResources.AppDrawables.features_image1);
        imageResIds.add(AppResources.AppDrawables.features_image2);
        imageResIds.add(AppResources.AppDrawables.features_image3);
        imageResIds.add(AppResources.AppDrawables.features_image4);
        imageResIds.add(AppResources.AppDrawables.features_image5);
        imageResIds.add(AppResources.AppDrawables.features_image6);
        imageResIds.add(AppResources.AppDrawables.features_image7);
        imageResIds.add(AppResources.AppDrawables.features_image8);

        titles = new ArrayList<String>();
        titles.add("Introduction");
        titles.add("Cross-Platform Support");
        titles.add("Consistent Event Branding");
        titles.add("API Integration");
        titles.add("No Service?  No problem.");
        titles.add("Comprehensive Map Services");
        titles.add("Extensive Sharing Options");
        titles.add("Official News Support");
        titles.add("Join Us Today!");
    }

    @Override
    public final Fragment getItem(final int position) {
        // With nine images the last index is 8, so only that page gets true for showEmailButton.
        return (position == (imageResIds.size() - 1)) ? BridaniaFeaturesFragment.newInstance(imageResIds.get(position), true) : BridaniaFeaturesFragment.newInstance(imageResIds.get(position), false);
    }

    @Override
    public final int getCount() {
        // The count comes from the images, so a title list shorter than the image list would throw
        // in getPageTitle.
        return imageResIds.size();
    }

    @Override
    public final CharSequence getPageTitle(final int position) {
        return titles.get(position);
    }

}
