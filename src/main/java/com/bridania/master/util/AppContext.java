/*
 * Holds the Application context statically; AppInfo and ProcessUtils read it, so setAppContext
 * must run first.
 */
package com.bridania.master.util;

import android.app.Application;
import android.content.Context;

public final class AppContext {
    public static Context appContext;

    public static synchronized void setAppContext(Application appContext) {
        AppContext.appContext = appContext;
    }
}
