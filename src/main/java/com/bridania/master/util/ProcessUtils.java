/*
 * Tells whether this app's package belongs to any running process whose importance equals the
 * given value. It joins the package lists of every matching process and searches that set for the
 * package name taken from AppContext, which must already be set.
 */
package com.bridania.master.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class ProcessUtils {
    public static boolean isAppAtImportance(int importance) {
        String packageName = AppContext.appContext.getPackageName();
        ActivityManager am = (ActivityManager) AppContext.appContext.getSystemService(Context.ACTIVITY_SERVICE);
        // The set drops packages shared by several matching processes before the search.
        Set<String> unionTargets = new HashSet<String>();

        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.importance == importance) {
                unionTargets.addAll(Arrays.asList(info.pkgList));
            }
        }
        return containsPackage(unionTargets.toArray(new String[unionTargets.size()]), packageName);
    }

    private static boolean containsPackage(String[] target, String packageName) {
        boolean found = false;
        // A null array counts as not found.
        if (null != target) {
            for (String targetProp : target) {
                if (targetProp.equals(packageName)) {
                    found = true;
                    break;
                }
            }
        }

        return found;
    }
}
