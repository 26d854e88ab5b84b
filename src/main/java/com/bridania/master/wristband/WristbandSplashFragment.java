/*
 * Shows the wristband splash screen and records in AppSettings that it has been shown, as soon as
 * its view is created. The skip button is passed to the hosting component's OnSkipClickListener,
 * which onAttach fetches through getCallback. The basic button has no action here, and other views
 * fall through to BaseFragment's click handling.
 */
package com.bridania.master.wristband;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.settings.AppSettings;

public class WristbandSplashFragment extends BaseFragment implements View.OnClickListener {

    private OnSkipClickListener skipListener;

    public static WristbandSplashFragment newInstance() {
        return new WristbandSplashFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fetched in onAttach so it is set before any click; onClick uses it without a null check.
        skipListener = getCallback(OnSkipClickListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(AppResources.LayoutIds.wristband_splash_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        AppSettings settings = AppSettings.getInstance();
        // Marked when the view is created, not when the user leaves, so opening the screen once
        // counts as shown.
        settings.setWristbandSplashShown();
        // Registers this fragment as the click listener for both buttons through the BaseFragment
        // helper.
        setClickListeners(new int[]{AppResources.IdRes.wristband_skip_btn, AppResources.IdRes.wristband_basic_btn});
    }

    @Override
    public void onClick(View v) {

        final int id = v.getId();
        // The basic button and unassigned ids (-999) have no action
        if (id == -999 || id == AppResources.IdRes.wristband_basic_btn) {
            return;
        }
        if (id == AppResources.IdRes.wristband_skip_btn) {
            skipListener.onClickSkip();
        } else {
            // Ids other than the two buttons are left to BaseFragment's own click handling.
            super.onClick(v);
        }
    }

    public interface OnSkipClickListener {
        public void onClickSkip();
    }
}
