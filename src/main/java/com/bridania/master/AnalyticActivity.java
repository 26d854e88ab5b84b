/*
 * Base activity that reports a screen view on every resume.
 */
package com.bridania.master;

import android.support.v7.app.AppCompatActivity;

import com.bridania.master.analytics.Analytics;

/**
 * Root of the app's screens: an AppCompatActivity. Each screen is tracked, under the string
 * resource named by its class (see Analytics), whenever it is shown.
 */
public abstract class AnalyticActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        // getClass is the concrete subclass, so each screen is tracked under its own name, and
        // again each time it comes back to the front.
        Analytics.trackScreenForClass(this, getClass());
    }
}
