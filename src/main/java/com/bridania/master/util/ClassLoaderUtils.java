/*
 * Loads classes by fully qualified name through a Context's class loader, either from a fixed
 * table of activity and fragment targets or from a free string. Both methods log and return null
 * when the class cannot be found, so callers get null instead of an exception and must check for
 * it.
 */
package com.bridania.master.util;

import android.content.Context;
import android.util.Log;

public class ClassLoaderUtils{

	public static final String TAG = ClassLoaderUtils.class.getSimpleName();
	
	/**
	 * Enum containing FQCN for each type of activity the platform supports
	 */
	public static enum ActivityTarget{
		/**
		 * Each constant stores the class name that loadClass hands to the loader; a name not
		 * present in the build gives null, not a crash.
		 */
		SlackerActivity("com.slacker.gui.SlackerRadioAndroidPlugin"),
		GroupMeFragment("com.groupme.demo.GroupMeDemoFragment"),
		GroupMeActivity("com.groupme.demo.GroupMeDemoActivity"),
		EvertbriteActivity("com.bridania.master.eventbrite.EventBriteTicketActivity"),
		PoiExploreActivity("com.bridania.master.retail.PoiExploreActivity"),
		EventsActivity("com.bridania.master.promoter.AppListActivity"),
		TourLineupActivity("com.bridania.ft.TourLineupTabActivity"),
		TourCoreLineupActivity("com.bridania.ft.CoreLineupTabActivity"),
		TourWebViewTabActivity("com.bridania.ft.TourWebViewTabActivity"),
		TourLocationActivity("com.bridania.ft.TourLocationActivity"),
		CreateGroupActivity("com.groupme.sdk.activity.GroupCreateActivity"),
		SpotifyPlusDefaultRadioTabActivity("com.bridania.master.spotify.SpotifyPlusDefaultRadioTabActivity"),
		PartnersActivity("com.bridania.master.lineup.partner.PartnersActivity");
		
		String className;
		
		ActivityTarget(String className){
			this.className = className;
		};
	}
	
	public static Class<?> loadClass(Context context, ActivityTarget activityTarget){
		Class<?> clazz = null;
		final ClassLoader app = context.getClassLoader();
		try {
			clazz = app.loadClass(activityTarget.className);
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "Failed to load:" + activityTarget.className, e);
		}
		
		return clazz;
	}
	
	/**
	 * Runs the same lookup as loadClass, for a name that is not in ActivityTarget.
	 */
	public static Class<?> loadClassByName(Context context, String className){
		Class<?> clazz = null;
		final ClassLoader app = context.getClassLoader();
		try {
			clazz = app.loadClass(className);
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "Failed to load:" + className, e);
		}
		
		return clazz;
	}
	
	
}
