/*
 * Shows a read-only summary of a wristband registration (name, email, phone and wristband id) and
 * submits it when the complete button is pressed. The registration is rebuilt on every resume, and
 * whenever the fragment becomes visible with its view in place. Each field comes from the
 * arguments that newInstance packs, or from the settings store when the argument is absent.
 * Submitting shows a progress dialog and calls WristbandRequests.register. The register callbacks
 * dismiss that dialog, then show either an error dialog or a success dialog whose OK button calls
 * the ConfirmListener obtained in onAttach.
 */
package com.bridania.master.wristband;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.settings.PreferenceStore;

/**
 * Fragment that shows the confirmation UI for registration.
 */
public class RegistrationConfirmFragment extends BaseFragment {
    static final String TAG = RegistrationConfirmFragment.class.getSimpleName();

    /**
     * Packs each registration field under its own argument key, which loadRegistration reads back.
     * Bundle.getString with a default also returns the default when the stored value is null, so a
     * null field here falls back to the matching settings value.
     */
    public static RegistrationConfirmFragment newInstance(PassThroughWristbandRegistration r){
        RegistrationConfirmFragment rf = new RegistrationConfirmFragment();
        Bundle b = new Bundle();
        b.putString("arg_wristband_first", r.firstName);
        b.putString("arg_wristband_last", r.lastName);
        b.putString("arg_wristband_email", r.email);
        b.putString("arg_wristband_phone", r.phone);
        b.putString("arg_wristband_rfid", r.wristbandId);
        rf.setArguments(b);
        return rf;
    }

    /**
     * Built once per view in onViewCreated, shown on complete, and dismissed by either register
     * callback.
     */
    protected ProgressDialog progressDialog;
    /**
     * Replaced wholesale by loadRegistration; the complete button sends whatever it holds at that
     * moment.
     */
    protected PassThroughWristbandRegistration registration;
    /**
     * Called only from the OK button of the success dialog.
     */
    ConfirmListener listener;

    private TextView nameText;
    private TextView emailText;
    private TextView phoneText;
    private TextView rfidText;

    public interface ConfirmListener{
        void onConfirmed();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        listener=getCallback(ConfirmListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.wristband_registration_confirm_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nameText = (TextView) view.findViewById(AppResources.IdRes.wristband_registration_confirm_name_txt);
        emailText = (TextView) view.findViewById(AppResources.IdRes.wristband_registration_confirm_email_txt);
        phoneText = (TextView) view.findViewById(AppResources.IdRes.wristband_registration_confirm_phone_txt);
        rfidText = (TextView) view.findViewById(AppResources.IdRes.wristband_registration_confirm_rfid_txt);

        // The dialog is not cancelable, so the user cannot close it while the request runs; only
        // the register callbacks dismiss it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Registering...");
        progressDialog.setCancelable(false);

        // Registered one id per call; both buttons end up routed to onClick.
        setClickListeners(new int[]{AppResources.IdRes.wristband_registration_confirm_complete_btn});
        setClickListeners(new int[]{AppResources.IdRes.wristband_registration_confirm_cancel_btn});
    }

    @Override
    public void onResume() {
        super.onResume();
        // Safe to read the text views here because onViewCreated runs before onResume.
        loadRegistration();
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==AppResources.IdRes.wristband_registration_confirm_complete_btn){

            // Captures the registration now, so a reload during the request does not change what
            // is sent.
            PassThroughWristbandRegistration wr = registration;
            progressDialog.show();
            WristbandRequests.register(wr, new WristbandRequests.RegistrationCallback() {
                @Override
                public void onFailure(WristbandRequests.FailureReason reason, String message) {
                    Log.e(TAG, "Wristband registration error: " + reason.toString() + ": " + message);
                    // Dismissed before the activity check, so the progress dialog is closed even
                    // when the fragment has been detached.
                    progressDialog.dismiss();
                    clearErrorState();
                    if(getActivity() == null){
                        return;
                    }
                    // A null or empty message shows "Unknown Error"; equalsIgnoreCase("") matches
                    // only the empty string.
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Registration Failed")
                            .setMessage(message == null || "".equalsIgnoreCase(message) ? "Unknown Error" : message)
                            .setNeutralButton("OK", null)
                            .create()
                            .show();
                }

                @Override
                public void onRegistered(WristbandRegistration wristbandRegistration) {

                    progressDialog.dismiss();
                    clearState();
                    if(getActivity() == null){
                        return;
                    }
                    // Same fallback rule as the failure dialog: the server message is used unless
                    // it is null or empty.
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Registration Success")
                            .setMessage(!(wristbandRegistration.message == null || "".equalsIgnoreCase(wristbandRegistration.message)) ? wristbandRegistration.message : "Your wristband was successfully registered.")
                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Hands control to the host only after the user acknowledges
                                    // success.
                                    listener.onConfirmed();
                                }
                            })
                            .create()
                            .show();
                }
            });
        }else if(view.getId()==AppResources.IdRes.wristband_registration_confirm_cancel_btn){
            // Cancel does nothing
        }else{
            // Ids not handled here go to the base class.
            super.onClick(view);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Reloads from settings whenever the fragment becomes visible with its view created, as
        // well as on resume, so the screen shows the latest stored values.
        if (isVisibleToUser && getView() != null){
            loadRegistration();
        }
    }

    /**
     * Rebuilds the registration from the arguments newInstance gave, else from the settings store,
     * where a missing key reads as "".
     * WP_PREF_005 fills the position that RegistrationFormFragment.buildRegistration uses for the
     * wristband id. WristbandActivationFragment writes the entered id under that key.
     */
    private void loadRegistration(){
        PreferenceStore settings = AppSettings.getPreferences();
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // Argument order is wristband id, first, last, email, phone. For example, with arguments
        // holding rfid "123", "123" is used; with no arguments the value under WP_PREF_005 is
        // read, or "" if that key is missing.
        registration = new PassThroughWristbandRegistration(args.getString("arg_wristband_rfid", settings.getString("WP_PREF_005", "")), args.getString("arg_wristband_first", settings.getString("WP_PREF_001", "")), args.getString("arg_wristband_last", settings.getString("WP_PREF_002", "")), args.getString("arg_wristband_email", settings.getString("WP_PREF_003", "")), args.getString("arg_wristband_phone", settings.getString("WP_PREF_004", "")));

        // Joined with a single space, so two empty names display as " ".
        nameText.setText(registration.firstName+" "+registration.lastName);
        emailText.setText(registration.email);
        phoneText.setText(registration.phone);
        rfidText.setText(registration.wristbandId);
    }

    protected static void clearState(){
    }

    protected static void clearErrorState(){
    }
}
