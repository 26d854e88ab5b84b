/*
 * Gathers app and device details into a new AppInfo on each call and formats them as a user-agent
 * string. It reads AppContext.appContext, so that must be set before collect or getUserAgent runs.
 */
package com.bridania.master.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bridania.master.settings.AppSettings;

public final class AppInfo {
    public long appId;
    public String packageName;
    public String versionName;
    public String deviceModel;
    public String osVersion;

    public static AppInfo collect() {
        Context context = AppContext.appContext;
        AppInfo appInfo = new AppInfo();
        appInfo.appId = AppSettings.getInstance().getAppId();
        appInfo.packageName = AppContext.appContext.getPackageName();
        try {
            appInfo.versionName = context.getPackageManager().getPackageInfo(appInfo.packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup leaves the version empty rather than null, so the user agent still
            // builds.
            appInfo.versionName = "";
        }
        appInfo.deviceModel = Build.MODEL;
        appInfo.osVersion = Build.VERSION.RELEASE;
        return appInfo;
    }

    public static String getUserAgent() {
        AppInfo appInfo = collect();
        // Example: package p, version 1.2, model M and OS 9 give android/p/1.2 (M; 9).
        return "android/" + appInfo.packageName + "/" + appInfo.versionName + " (" + appInfo.deviceModel + "; " + appInfo.osVersion + ")";
    }
}
