/*
 * Runs the proximity step of onboarding. When the toggle is on, the next button first checks
 * fine-location permission, and proceedWithSetup then either saves the choice at once or, if
 * Bluetooth is off, asks through a dialog first. A permission request started in onClick resumes
 * in onRequestPermissionsResult under request code 123, and both paths end in proceedWithSetup.
 * The toggle's checked flag is the only state the steps share and is read anew at each step, so
 * the dialog's cancel button can flip it before anything is saved.
 */
package com.bridania.master.onboarding;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.Analytics;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.proximity.ProximityConfig;
import com.bridania.master.util.AppUtils;
import com.bridania.master.view.FestToggle;

/**
 * Onboarding page for proximity notifications. The toggle starts on, and the choice is stored in
 * AppSettings. The host learns through Listener once setup finishes.
 */
public class OnsiteNotificationSetupFragment extends BaseFragment {

    /**
     * Found on the host through getCallback in onAttach. onSetupComplete fires only after the
     * setting is stored and the analytics event is sent.
     */
    public interface Listener {
        public void onSetupComplete();
    }

    private Listener listener;
    private FestToggle proximityToggle;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = getCallback(Listener.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.onboarding_onsite_notification_setup_fragment, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        proximityToggle = (FestToggle)view.findViewById(AppResources.IdRes.onboarding_onsite_notification_toggle);
        // Starts on every time the view is built, so a recreated view shows on even if the user
        // had switched it off.
        proximityToggle.setChecked(true);

        setClickListeners(new int[] {
            AppResources.IdRes.onboarding_onsite_notification_next_btn,
            AppResources.IdRes.onboarding_onsite_notification_toggle
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();

        if (i == AppResources.IdRes.onboarding_onsite_notification_next_btn) {
            // Permission matters only when the toggle is on. If it is on and permission is
            // missing, ask and stop here. Otherwise go straight to proceedWithSetup.
            if(proximityToggle.checked && !hasLocationPermission()  ) {
                if(!hasLocationPermission())
                {
                    // Request code 123 must match the case in onRequestPermissionsResult, which
                    // resumes setup on a grant.
                    requestPermissions( new String[] {  Manifest.permission.ACCESS_FINE_LOCATION  }, 123);
                }

            } else {
                proceedWithSetup();
            }

        } else if (i == AppResources.IdRes.onboarding_onsite_notification_toggle) {
            toggleProximity();

        } else {
            super.onClick(v);
        }
    }

    private boolean hasLocationPermission(){
        return android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Two branches. Toggle on with Bluetooth off hands the save to the dialog buttons. Any other
     * case, toggle off or Bluetooth already on, stores the choice, tracks it and tells the host
     * right away.
     */
    private void proceedWithSetup(){
        if(proximityToggle.checked && !AppUtils.isBluetoothEnabled()){

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(AppResources.StringRes.onsite_bluetooth_message))
                    .setTitle(getString(AppResources.StringRes.onsite_bluetooth_enable));

            // Declining Bluetooth flips the toggle off and stores nothing. The page stays open,
            // and pressing next again now takes the off path.
            builder.setNegativeButton(getString(AppResources.StringRes.onsite_bluetooth_enable_cancel),  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    toggleProximity();
                }
            });
            builder.setPositiveButton(getString(AppResources.StringRes.onsite_bluetooth_enable_positive), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    // The adapter turns on asynchronously. The delayed runnable re-posts itself
                    // while the adapter is turning on, and shows the toast once it reads as enabled.
                    BluetoothAdapter.getDefaultAdapter().enable();

                    // Bound to the looper of the thread handling the dialog click, so the poll and
                    // the completion runnable both run on that thread.
                    final Handler handler = new Handler();

                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            boolean enabled = AppUtils.isBluetoothEnabled();
                            if(!enabled){
                                // Any other adapter state, or a detached fragment, ends polling
                                // without a toast.
                                if(getActivity() != null && BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_TURNING_ON) {
                                    handler.postDelayed(this, 500);
                                }
                                return;
                            }

                            // The poll may fire after the fragment has left its activity, so the
                            // toast is shown only while getActivity is non-null.
                            if(getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), getString(AppResources.StringRes.onsite_bluetooth_enabled), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    };

                    dialog.dismiss();

                    handler.postDelayed(runnable, 500);

                    // Posted with no delay, so it runs after the dismiss and before the first 500
                    // ms poll. Setup completes with proximity on without waiting for the adapter
                    // to finish turning on.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppSettings.getInstance().setProximityEnabled(true);

                            ProximityConfig.enableProximity(getActivity().getApplicationContext());

                            trackProximityAnalytics();

                            listener.onSetupComplete();
                        }
                    });
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            // Only the on choice calls ProximityConfig.enableProximity; the off choice just stores
            // false.
            if(proximityToggle.checked) {
                AppSettings.getInstance().setProximityEnabled(true);

                ProximityConfig.enableProximity(getActivity().getApplicationContext());
            } else {
                AppSettings.getInstance().setProximityEnabled(false);
            }

            trackProximityAnalytics();

            listener.onSetupComplete();
        }
    }

    /**
     * Sends one event under the onboarding proximity category: the on action and label, or the off
     * action and label, from the toggle as it is at call time.
     */
    private void trackProximityAnalytics(){
        if(proximityToggle.checked) {
            Analytics.trackEventWithLabel(getActivity(), getString(AppResources.StringRes.analytics_category_onboarding_proximity), getString(AppResources.StringRes.analytics_action_on), getString(AppResources.StringRes.analytics_label_on));
        } else {
            Analytics.trackEventWithLabel(getActivity(), getString(AppResources.StringRes.analytics_category_onboarding_proximity), getString(AppResources.StringRes.analytics_action_off), getString(AppResources.StringRes.analytics_label_off));
        }
    }

    /**
     * Flips only the view's state. The stored setting changes when proceedWithSetup runs.
     */
    private void toggleProximity() {
        proximityToggle.setChecked(!proximityToggle.checked);
    }

    /**
     * A grant resumes the setup the next button started. Anything else shows a toast and leaves
     * the toggle on, so the next press of next asks again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 123: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    proceedWithSetup();

                } else {
                    Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            default:{
                super.onRequestPermissionsResult( requestCode, permissions, grantResults );
            }
        }
    }

}
