package com.bridania.master;

import android.app.Application;

import com.bridania.master.analytics.Analytics;
import com.bridania.master.util.AppContext;

/**
 * The app's Application: makes the context reachable from everywhere before any screen starts,
 * and starts the analytics trackers.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.setAppContext(this);
        Analytics.initialize(this);
    }
}
