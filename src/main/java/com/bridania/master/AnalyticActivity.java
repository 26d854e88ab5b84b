package com.bridania.master;

import android.support.v7.app.AppCompatActivity;

/**
 * Root of the app's screens: an AppCompatActivity. Screens and pages report themselves to
 * {@link com.bridania.master.analytics.Analytics} where they are shown.
 */
public abstract class AnalyticActivity extends AppCompatActivity {
}
