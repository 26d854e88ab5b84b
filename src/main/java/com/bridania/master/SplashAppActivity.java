/*
 * Launcher activity: it waits for DataLoader to finish, then picks and starts the next screen,
 * starts a forwarded intent above it when there is one, and finishes so it never stays in the back
 * stack.
 */
package com.bridania.master;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.ClassLoaderUtils;
import com.bridania.master.util.DataLoader;
import com.bridania.master.wristband.WristbandSplashActivity;

/**
 * The launcher. It imports the festival data, then opens onboarding until it is complete, and
 * after that the home screen of the app's launch mode. An intent given to createIntent is opened
 * on top of that screen.
 */
public class SplashAppActivity extends AnalyticActivity {

    /**
     * The forward intent rides in the "forward" extra; route starts it only when it names a
     * component.
     */
    public static Intent createIntent(Context context, Intent forward) {
        return new Intent(context, SplashAppActivity.class).putExtra("forward", forward);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new DataLoader(new DataLoader.DataLoaderCallback() {
            @Override
            public void onComplete() {
                route();
            }
        });
    }

    private void route() {
        Intent target = new Intent();
        // Onboarding comes before the launch mode: until it is complete the other branches are
        // never reached.
        if (!AppSettings.getInstance().isOnboardingComplete()) {
            target.setClass(this, ClassLoaderUtils.loadClassByName(this, getString(AppResources.StringRes.launch_onboarding_activity)));
        } else if (AppSettings.getInstance().getLaunchMode() == AppSettings.LaunchMode.STARTUP_HANDLER) {
            target.setClass(this, ClassLoaderUtils.loadClassByName(this, getString(AppResources.StringRes.launch_startup_handler)));
        } else {
            // In any other launch mode the empty target is handed to launchForMode before it is
            // started.
            WristbandSplashActivity.launchForMode(this, target);
        }
        startActivity(target);

        // Started after the target so it opens on top of it; a forward without a component is
        // dropped.
        Intent forward = getIntent().getParcelableExtra("forward");
        if (forward != null && forward.getComponent() != null) {
            startActivity(forward);
        }
        finish();
    }
}
