/*
 * Runs the location onboarding step: a toggle, on by default, records whether the user wants
 * location services. The continue button moves on, first requesting fine location permission when
 * the toggle is on and the permission is missing. finishStep logs the choice to analytics and
 * calls the host listener to advance; no location setting is stored here. A denied request turns
 * the toggle off and shows a toast, keeping the user on this page.
 */
package com.bridania.master.onboarding;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.Analytics;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.util.PermissionUtils;
import com.bridania.master.view.FestToggle;

public class LocationSetupFragment extends BaseFragment {

    private Listener listener;
    private FestToggle locationToggle;

    public interface Listener {
        void onLocationSetupDone();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        listener = getCallback(Listener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.onboarding_location_setup_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        locationToggle = (FestToggle) view.findViewById(AppResources.IdRes.location_toggle);
        // Starts on each time the view is built, so each visit defaults to asking for location.
        locationToggle.setChecked(true);

        setClickListeners(new int[]{
                AppResources.IdRes.location_continue_btn,
                AppResources.IdRes.location_continue_btn,
                AppResources.IdRes.location_toggle
        });

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();

        if (i == AppResources.IdRes.location_toggle) {
            // Flips only the toggle's view state; it matters at continue time.
            boolean on = locationToggle.checked ? false : true;
            locationToggle.setChecked(on);
        }
        else if (i == AppResources.IdRes.location_continue_btn){

            // With the toggle on and permission held, or with the toggle off, the step finishes at
            // once; only the toggle-on, permission-missing case opens the system dialog under code
            // 123.
            if (locationToggle.checked) {

                if (PermissionUtils.hasLocationPermission(getActivity())) {
                    finishStep();
                }
                else if(!PermissionUtils.hasLocationPermission(getActivity())) {
                    requestPermissions(new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION
                    }, 123);
                }

            } else {
                finishStep();
            }
        }
        else {
            super.onClick(v);
        }
    }

    /**
     * Sends on or off analytics under the location services category from the toggle, then
     * advances through the listener.
     */
    private void finishStep(){
        if(locationToggle.checked){
            Analytics.trackEventWithLabel(getActivity(),
                    getString(AppResources.StringRes.analytics_category_onboarding_location_services),
                    getString(AppResources.StringRes.analytics_action_on),
                    getString(AppResources.StringRes.analytics_label_on));

        }
        else{
            Analytics.trackEventWithLabel(getActivity(),
                    getString(AppResources.StringRes.analytics_category_onboarding_location_services),
                    getString(AppResources.StringRes.analytics_action_off),
                    getString(AppResources.StringRes.analytics_label_off));
        }
        listener.onLocationSetupDone();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

            switch (requestCode) {
                // grantResults[0] is the answer for the one requested permission,
                // ACCESS_FINE_LOCATION.
                case 123: {
                    // An interrupted request delivers no results
                    if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        finishStep();
                    else {
                        // After a denial the toggle is off, so pressing continue again finishes
                        // the step as off without asking.
                        locationToggle.setChecked(false);
                            Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:{
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
                }
            }
    }

}
