/*
 * Runs the Lisnr onboarding step: a toggle, on by default, chooses whether Lisnr is used. The next
 * button either finishes the step or first asks for the microphone permission, plus fine location
 * when Lisnr location is configured. finishSetup applies the choice, starts a LisnrSession when
 * the needed permissions are held, records analytics and tells the host listener to advance.
 * Permission answers come back through onRequestPermissionsResult. It either finishes the step or
 * turns the toggle off, clears the stored flag and explains why with a Snackbar, leaving the user
 * on this page.
 */
package com.bridania.master.onboarding;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.Analytics;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.lisnr.LisnrSession;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.PermissionUtils;
import com.bridania.master.view.FestToggle;

import java.util.ArrayList;
import java.util.List;

public class LisnrSetupFragment extends BaseFragment {

    private Listener listener;
    private FestToggle lisnrToggle;

    public interface Listener {
        void onLisnrSetupComplete();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        listener = getCallback(Listener.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.onboarding_lisnr_setup_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        lisnrToggle = (FestToggle) view.findViewById(AppResources.IdRes.onboarding_lisnr_toggle);
        // The toggle starts on each time the view is built, whatever the stored Lisnr setting.
        lisnrToggle.setChecked(true);

        setClickListeners(new int[]{
                AppResources.IdRes.onboarding_lisnr_next_btn,
                AppResources.IdRes.onboarding_lisnr_toggle
        });

        TextView header = (TextView) view.findViewById(AppResources.IdRes.onboarding_lisnr_header_text);

        // The header joins three strings with single spaces, reading as prefix, festival name,
        // then suffix.
        header.setText(getString(AppResources.StringRes.onboarding_lisnr_header_text_prefix) +
                " " + getString(AppResources.StringRes.onboarding_lisnr_header_text_festival_name) +
                " " + getString(AppResources.StringRes.onboarding_lisnr_header_text_suffix));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v){
        int i = v.getId();

        if(i == AppResources.IdRes.onboarding_lisnr_next_btn){
            // Only this branch can ask for permissions; with the toggle off the step finishes at
            // once and stores Lisnr as disabled.
            if (lisnrToggle.checked) {
                // Setup finishes at once only when Lisnr is already enabled and microphone
                // permission is granted. In every other case the missing permissions are
                // requested, and setup finishes when none is missing.
                if (AppSettings.getInstance().isLisnrEnabled() && AppSettings.getInstance().isLisnrLocationEnabled() &&
                        PermissionUtils.hasMicrophonePermission(getActivity()) &&
                        PermissionUtils.hasLocationPermission(getActivity())) {
                    finishSetup();
                } else if (AppSettings.getInstance().isLisnrEnabled() &&
                        PermissionUtils.hasMicrophonePermission(getActivity())) {
                    finishSetup();
                }else {
                    // Example: Lisnr location configured, location granted, microphone denied.
                    // permissionsNeeded becomes [RECORD_AUDIO] and is requested under code 101,
                    // whose handler then finds location granted and microphone denied and calls
                    // onMicrophoneDenied.
                    List<String> permissionsNeeded = new ArrayList<>();
                    List<String> permissionsList = new ArrayList<>();
                    // The two branches differ in which permissions are checked and in the request
                    // code, 101 or 102, which selects the handling in onRequestPermissionsResult.
                    if (AppSettings.getInstance().isLisnrLocationEnabled()) {
                        if (addIfDenied(permissionsNeeded, Manifest.permission.ACCESS_FINE_LOCATION))
                            permissionsList.add("Location");

                        if (addIfDenied(permissionsNeeded, Manifest.permission.RECORD_AUDIO))
                            permissionsList.add("Microphone");

                        // permissionsList gains a label exactly when permissionsNeeded gains a
                        // permission, so both checks hold together and a request is made only when
                        // something is missing.
                        if (permissionsNeeded.size() > 0)
                            if (permissionsList.size() > 0) {
                                // Fragment.requestPermissions routes the answer to this fragment's
                                // onRequestPermissionsResult.
                                requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 101);
                            }
                    } else {
                        if (addIfDenied(permissionsNeeded, Manifest.permission.RECORD_AUDIO))
                            permissionsList.add("Microphone");

                        if (permissionsNeeded.size() > 0)
                            if (permissionsList.size() > 0) {
                                requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 102);
                            }
                    }
                    // When nothing was missing no dialog opens, so the step finishes here; e.g.
                    // Lisnr not yet enabled, Lisnr location not configured and microphone already
                    // granted.
                    if (permissionsNeeded.isEmpty())
                        finishSetup();
                }
            }
            else {
                finishSetup();
            }
        } else if(i == AppResources.IdRes.onboarding_lisnr_toggle){
            // Flipping the toggle changes only the view; nothing is stored until finishSetup or a
            // denial.
            lisnrToggle.setChecked(!lisnrToggle.checked);
        } else{
            super.onClick(v);
        }
    }

    /**
     * Appends the permission and returns true only when it is not yet granted, so the caller can
     * both collect requests and label them in one test.
     */
    private boolean addIfDenied(List<String> permissionsToBeRequested, String permission) {
        if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsToBeRequested.add(permission);
            return true;
        }else {
            return false;
        }
    }

    /**
     * Turns Lisnr off in settings and on the toggle but does not call the listener, so the pager
     * stays here; pressing next again with the toggle now off finishes the step as disabled.
     */
    private void onMicrophoneDenied() {
            AppSettings.getInstance().setLisnrEnabled(false);
            lisnrToggle.setChecked(false);
            Snackbar.make(getView(), getResources().getString(AppResources.StringRes.microphone_permission_denied), Snackbar.LENGTH_LONG).show();
    }

    /**
     * A session starts only when microphone is granted, and location too when Lisnr location
     * is configured. Otherwise the stored flag is left as it was. Analytics record the toggle,
     * not whether a session started. The listener is always called, so the pager moves on either
     * way.
     */
    private void finishSetup(){
        if(lisnrToggle.checked){
            if (PermissionUtils.hasMicrophonePermission(getActivity()) &&
                    (!AppSettings.getInstance().isLisnrLocationEnabled() || PermissionUtils.hasLocationPermission(getActivity()))) {
                AppSettings.getInstance().setLisnrEnabled(true);
                new LisnrSession(getActivity().getApplication(), AppSettings.getInstance().isLisnrLocationEnabled());
            }
            trackChoice();
            listener.onLisnrSetupComplete();
        }
        else {
            AppSettings.getInstance().setLisnrEnabled(false);
            trackChoice();
            listener.onLisnrSetupComplete();
        }
    }

    /**
     * Both events share the onboarding Lisnr category and differ only in the on or off action and
     * label, taken from the toggle.
     */
    private void trackChoice(){
        if(lisnrToggle.checked){
            Analytics.trackEventWithLabel(getActivity(),
                    getString(AppResources.StringRes.analytics_category_onboarding_lisnr),
                    getString(AppResources.StringRes.analytics_action_on),
                    getString(AppResources.StringRes.analytics_label_on));
        }
        else{
            Analytics.trackEventWithLabel(getActivity(),
                    getString(AppResources.StringRes.analytics_category_onboarding_lisnr),
                    getString(AppResources.StringRes.analytics_action_off),
                    getString(AppResources.StringRes.analytics_label_off));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as when the request is interrupted, is ignored entirely, leaving
        // the toggle and page unchanged.
        if (grantResults.length > 0) {
            switch (requestCode) {
                case 101: {
                    // Code 101 checks the permissions' actual state rather than grantResults, so
                    // one granted earlier counts. Both denied, location alone denied and
                    // microphone alone denied each disable Lisnr with their own message; only when
                    // both are held does the step finish.
                    if (!PermissionUtils.hasLocationPermission(getActivity()) && !PermissionUtils.hasMicrophonePermission(getActivity())) {
                        AppSettings.getInstance().setLisnrEnabled(false);
                        lisnrToggle.setChecked(false);
                        Snackbar.make(getView(), getResources().getString(AppResources.StringRes.multiple_permissions_denied), Snackbar.LENGTH_LONG).show();
                    } else if (!PermissionUtils.hasLocationPermission(getActivity())) {
                        AppSettings.getInstance().setLisnrEnabled(false);
                        lisnrToggle.setChecked(false);
                        Snackbar.make(getView(), getResources().getString(AppResources.StringRes.location_permission_denied), Snackbar.LENGTH_LONG).show();
                    } else if (!PermissionUtils.hasMicrophonePermission(getActivity())) {
                        onMicrophoneDenied();
                    } else {
                        finishSetup();
                    }
                    break;
                }
                case 102: {
                    // Code 102 came from the branch without Lisnr location, so only the microphone
                    // matters.
                    if (!PermissionUtils.hasMicrophonePermission(getActivity())) {
                        onMicrophoneDenied();
                    } else {
                        finishSetup();
                    }
                    break;
                }
                default: {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
                }
            }
        }
    }

}
