/*
 * Resolves the screen and fragment classes the app may swap out: each getter reads a string
 * resource holding a class name and loads that class, so a build can point a route at another
 * class by changing only the resource.
 */
package com.bridania.master;

import android.content.Context;

import com.bridania.master.util.ClassLoaderUtils;

/**
 * The screens and fragments an app may substitute: each is the class named by a launch_* string
 * resource.
 */
public final class ActivityRouter {

    private ActivityRouter() {
    }

    /**
     * Shared by every getter: the resource's text goes as is to ClassLoaderUtils, so it must be
     * the class's full name in the form that loader takes.
     */
    private static Class<?> named(Context context, int stringId) {
        return ClassLoaderUtils.loadClassByName(context, context.getString(stringId));
    }

    public static Class<?> getLineupActivityClass(Context context) {
        return named(context, AppResources.StringRes.launch_lineup_activity);
    }

    public static Class<?> getArtistDetailActivity(Context context) {
        return named(context, AppResources.StringRes.launch_artist_detail_activity);
    }

    public static Class<?> getStageDetailActivity(Context context) {
        return named(context, AppResources.StringRes.launch_stage_detail_activity);
    }

    public static Class<?> getProFestFragmentClass(Context context) {
        return named(context, AppResources.StringRes.launch_profest_fragment);
    }

    public static Class<?> getGpsMapFragment(Context context) {
        return named(context, AppResources.StringRes.launch_gps_map_fragment);
    }

    public static Class<?> getDiscoverActivity(Context context) {
        return named(context, AppResources.StringRes.launch_discover_activity);
    }

    public static Class<?> getDiscoverV3Activity(Context context) {
        return named(context, AppResources.StringRes.launch_discover_activity_v3);
    }
}
