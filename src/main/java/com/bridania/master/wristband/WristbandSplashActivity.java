/*
 * Hosts WristbandSplashFragment and, on skip, starts the activity chosen for the app's launch
 * mode, then finishes itself. launchForMode is shared with WristbandActivity.onConfirmed and only
 * sets the target class and extras on the given intent.
 */
package com.bridania.master.wristband;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.AppResources;
import com.bridania.master.LandingActivity;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.discover.DiscoverMultiActivity;
import com.bridania.master.lineup.LineupTabActivity;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.AppUtils;

public class WristbandSplashActivity extends BaseActivity implements WristbandSplashFragment.OnSkipClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawersLocked(false);
        setTitle(getString(AppResources.StringRes.wristband_registration_title));

        if (savedInstanceState == null) {
            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            fm.add(AppResources.IdRes.content_frame, WristbandSplashFragment.newInstance());
            fm.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the same intent is handled again each time the activity
        // returns.
        AppUtils.handleIntent(getIntent(), this);
        AppUtils.handleIntentExtras(getIntent(), this);
    }

    /**
     * Launches the activity for the configured launch mode, skipping the Wristband Activator Flow
     */
    public void onClickSkip(){
        Intent i = new Intent();
        launchForMode(this, i);
        // Flags are set after launchForMode, which leaves them untouched, so the chosen activity
        // starts in a new task with clear-top.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * WRISTBAND_WEBVIEW targets LandingActivity when the splash should be skipped, otherwise this
     * splash activity; LINEUP also adds show_slide_menu. Any other mode throws
     * IllegalStateException before the intent gets a class.
     */
    public static void launchForMode (Context context, Intent i) {
        switch (AppSettings.getInstance().getLaunchMode()){
            case HOME:
                i.setClass(context, LandingActivity.class);
                break;
            case DISCOVER:
                i.setClass(context,DiscoverMultiActivity.class);
                break;
            case WRISTBAND_WEBVIEW:
                if(AppSettings.getInstance().shouldSkipWristbandSplash()){
                    i.setClass(context, LandingActivity.class);
                }else{
                    i.setClass(context, WristbandSplashActivity.class);
                }
                break;
            case LINEUP:
                i.setClass(context, LineupTabActivity.class);
                i.putExtra("show_slide_menu", true);
                break;
            default:
                throw new IllegalStateException("LAUNCH_MODE must have a valid MODE");
        }
    }
}
