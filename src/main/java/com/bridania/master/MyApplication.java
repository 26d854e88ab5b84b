/*
 * Process-wide startup, run once before any activity is created: it publishes the application
 * context, then sets up the databases, empties the model cache and starts analytics, in that
 * order.
 */
package com.bridania.master;

import android.app.Application;

import com.bridania.master.analytics.Analytics;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.util.AppContext;

/**
 * The app's Application: makes the context reachable from everywhere before any screen starts,
 * opens the databases and starts the analytics trackers.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // First, so anything reached from the later steps can already read the context through
        // AppContext.
        AppContext.setAppContext(this);
        DatabaseManager.init(this);
        // Models cached from the databases of an earlier start are dropped with them.
        ModelManager.clearCache();
        Analytics.initialize(this);
    }
}
