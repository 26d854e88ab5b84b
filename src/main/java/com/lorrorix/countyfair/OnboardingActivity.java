package com.lorrorix.countyfair;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.SplashAppActivity;
import com.bridania.master.analytics.Analytics;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.onboarding.BaseOnboardingActivity;
import com.bridania.master.onboarding.LisnrSetupFragment;
import com.bridania.master.onboarding.OnsiteNotificationSetupFragment;
import com.bridania.master.onboarding.SharingSetupFragment;
import com.bridania.master.onboarding.SocialSetupFragment;
import com.bridania.master.push.PushTagSelectionFragment;
import com.bridania.master.util.ClassLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Two pages, tag selection then social setup. Above the pager is a header with one numbered circle
 * per page.
 */
public class OnboardingActivity extends BaseOnboardingActivity implements LisnrSetupFragment.Listener, OnsiteNotificationSetupFragment.Listener,
        SharingSetupFragment.Listener {

    private LinearLayout positionHeader2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        positionHeader2 = (LinearLayout) findViewById(R.id.onboarding_position_header);

        // This runs before the loop below adds the circles, so getChildAt can return null here.
        // The catch in updateHeaderCircles absorbs that. The second call at the end is the one
        // that marks the start page.
        updateHeaderCircles(currentPosition, viewPager.getCurrentItem());

        getSupportActionBar().hide();

        setDrawersLocked(false);

        // Number of onboarding pages
        int count = fragments.size();

        // Circles are labelled 1 to count, and circle i sits at child index i-1. Child indexes
        // therefore match pager positions.
        for (int i = 1; i <= count; i++) {
            // Inflate the position header
            LinearLayout positionHeaderValue = (LinearLayout) getLayoutInflater().inflate(R.layout.onboarding_position_value, null);
            // Number the pages from 1 to count
            TextView positionValueNumber = (TextView) positionHeaderValue.findViewById(R.id.onboarding_position_number);
            positionValueNumber.setText(String.valueOf(i));

            // Add the value to the main header
            positionHeader2.addView(positionHeaderValue);
        }

        // Update the UI for the position header
        updateHeaderCircles(currentPosition, viewPager.getCurrentItem());
    }

    /**
     * Implementation of the {@link BaseOnboardingActivity} method to set the fragments for the Onboarding Pager.
     * @return List of fragments to be shown in order in the activity.
     */
    @Override
    public final List<Fragment> createFragments() {
        ArrayList<Fragment> frags = new ArrayList<>();
        frags.add(PushTagSelectionFragment.newInstance());
        frags.add(SocialSetupFragment.newInstance());
        return frags;
    }

    /**
     * Marks the header circle of the new position as active and the one of the last position as inactive.
     *
     * @param position The position the header is being swiped towards
     * @param lastPosition The current position of the header before being swiped
     */
    @Override
    public final void updateHeaderCircles(int position, int lastPosition) {
        // Both arguments serve as header child indexes and as pager positions. Any exception, such
        // as a missing child or an out-of-range page, is printed and then ignored. Colors and
        // tracking are skipped for that call only. The new circle takes the action bar color when
        // AP_OVERRIDE_DISPATCH_ACTIONBAR_COLOR is on, otherwise the festival color.
        try {
            // Grab the last active item so we can remove the active state from it
            LinearLayout lastItem = (LinearLayout) positionHeader2.getChildAt(lastPosition);
            // Grab the new item so we can set the active state on it
            LinearLayout newItem = (LinearLayout) positionHeader2.getChildAt(position);

            // Grab the number text inside of the views
            TextView lastItemNumber = (TextView) lastItem
                    .findViewById(R.id.onboarding_position_number);
            TextView newItemNumber = (TextView) newItem.findViewById(R.id.onboarding_position_number);

            // Set the last number to white with an outlined circle
            lastItemNumber.setTextColor(getResources().getColor(R.color.white));
            lastItemNumber.setBackgroundResource(R.drawable.white_circle_outline);

            // Set the new number to the accent color with a filled circle
            newItemNumber.setTextColor(AppSettings.getInstance()
                            .getBoolean(AppResources.FeatureFlag.AP_OVERRIDE_DISPATCH_ACTIONBAR_COLOR) ? getResources()
                    .getColor(R.color.actionbar_background) : getResources().getColor(R.color.main_fest_color));
            newItemNumber.setBackgroundResource(R.drawable.white_circle_filled);

            // Tracking happens here on every page change, including the initial paint.
            Fragment f = pagerAdapter.getItem(position);

            // Try to track fragment
            if (f instanceof BaseFragment && ((BaseFragment) f).shouldTrackScreen()) {
                Analytics.trackScreenForClass(getApplicationContext(), f.getClass());
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Mark Onboarding as completed and kick off any required activities
     */
    @Override
    public final void completeOnboarding() {
        /* Launch the correct Activity according to the startup handler*/
        Intent i = new Intent();

        // If a class fails to load, the exception is thrown before setOnboardingComplete.
        // Onboarding then stays incomplete, and this activity is not finished.
        switch (AppSettings.getInstance().getLaunchMode()) {

            //Landing

            case HOME:
                // loadClassByName returning null means the string resource names no loadable
                // class. That case throws instead of launching.
                Class<?> landingActivity = ClassLoaderUtils.loadClassByName(this, getString(R.string.launch_landing_activity));
                if (landingActivity != null) {
                    i.setClass(this, landingActivity);
                } else {
                    throw new IllegalStateException("STARTUP_HANDLER launch mode MUST have R.string.launch_landing properly defined");
                }
                break;

            // Discover Home (v3)
            case DISCOVER:
                Class<?> discoverActivity = ClassLoaderUtils.loadClassByName(this, getString(R.string.launch_discover_activity_v3));
                if (discoverActivity != null) {
                    i.setClass(this, discoverActivity);
                } else {
                    throw new IllegalStateException("STARTUP_HANDLER launch mode MUST have R.string.launch_discover_activity_v3 properly defined");
                }
                break;

            // Any other launch mode is routed by the splash screen.
            default:
                i.setClass(this, SplashAppActivity.class);
                break;
        }
        // Launch selected activity
        startActivity(i);

        // Mark onboard complete
        AppSettings.getInstance().setOnboardingComplete(true);
        // Finish the activity
        this.finish();
    }

    /**
     * Moves to the next page in the pager when the current fragment is finished.
     */
    @Override
    public final void onContinue() {
        // Each finished setup fragment advances the pager by one page.
        nextPage();
    }

}
