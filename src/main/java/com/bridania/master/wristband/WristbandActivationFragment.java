/*
 * Activates a wristband from an entered id once the user has ticked the confirmation checkbox. The
 * view's host decides the mode: inside a BaseOnboardingActivity the onboarding button row is
 * shown, otherwise the standalone row. Either continue button runs submitActivation. That method
 * saves the id under WP_PREF_005, validates the checkbox and then the id, and calls
 * WristbandRequests.activate. On success it stores WP_PREF_008 and shows a dialog that advances
 * the container only in standalone mode.
 */
package com.bridania.master.wristband;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bridania.master.AppResources;
import com.bridania.master.base.MultiContainerChildFragment;
import com.bridania.master.onboarding.BaseOnboardingActivity;
import com.bridania.master.settings.AppSettings;

public class WristbandActivationFragment extends MultiContainerChildFragment {
    private ActivationListener listener;

    private EditText idInput;
    private CheckBox videoCheck;
    private ViewGroup onboardingButtonContainer;
    private ViewGroup buttonContainer;

    /**
     * Plain int constants; mode holds one of them.
     */
    private static final class ActivationMode {
        public static final int ONBOARDING = 1;
        public static final int STANDALONE = 2;
        private static final int[] modes = new int[]{ONBOARDING, STANDALONE};

        protected ActivationMode() {}
    }

    /**
     * Set in onViewCreated and read by the success dialog to decide whether to advance.
     */
    private int mode;

    public interface ActivationListener {}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = getCallback(ActivationListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.wristband_activation_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        idInput = (EditText) view.findViewById(AppResources.IdRes.wristband_activation_id_edit);
        videoCheck = (CheckBox) view.findViewById(AppResources.IdRes.wristband_activation_video_check);
        onboardingButtonContainer = (ViewGroup) view.findViewById(AppResources.IdRes.wristband_activation_onboarding_button_container);
        buttonContainer = (ViewGroup) view.findViewById(AppResources.IdRes.wristband_activation_button_container);
        // The onboarding continue button and the standalone continue button both submit; skip does
        // nothing.
        setClickListeners(new int[]{
                AppResources.IdRes.wristband_activation_onboarding_continue_button,
                AppResources.IdRes.wristband_activation_onboarding_skip_button,
                AppResources.IdRes.wristband_activation_continue_button
        });

        // The activity type picks both the mode and which button row is visible, so exactly one
        // row shows.
        if(getActivity() instanceof BaseOnboardingActivity) {
            mode = ActivationMode.ONBOARDING;
            onboardingButtonContainer.setVisibility(View.VISIBLE);
            buttonContainer.setVisibility(View.GONE);
        } else {
            mode = ActivationMode.STANDALONE;
            onboardingButtonContainer.setVisibility(View.GONE);
            buttonContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == AppResources.IdRes.wristband_activation_onboarding_continue_button){
            submitActivation();
        }else if(id == AppResources.IdRes.wristband_activation_onboarding_skip_button){
            //no-op
        }else if(id == AppResources.IdRes.wristband_activation_continue_button){
            submitActivation();
        } else {
            super.onClick(view);
        }
    }

    private void submitActivation() {
        String id = idInput.getText().toString();

        // Saved before any validation, so even an empty or rejected id overwrites the stored value
        // that RegistrationConfirmFragment reads.
        AppSettings.getPreferences().putString("WP_PREF_005", id);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The checkbox is checked first, so with an unchecked box and an empty id only the
        // checkbox message appears.
        if(!videoCheck.isChecked()) {
            builder.setMessage("You must verify that you have watched the PSA video and agree to Sample Fest's terms of service");
        } else if(id.isEmpty()) {
            builder.setMessage("You did not enter a wristband id");
        } else {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Activating wristband...");
            // Example: "0042" parses to 42, while "12a" or "3000000000" (beyond int range) throws
            // and leaves 0.
            Integer idValue = 0;
            try {
                idValue = Integer.parseInt(id);
            } catch (NumberFormatException e) {
                // Non-numeric ids fall back to 0
            }

            // The progress dialog is handed to activate, and this fragment does not show it
            // itself.
            WristbandRequests.activate(idValue, dialog, new WristbandRequests.ResultCallback() {
                @Override
                public void onSuccess(String message) {
                    // Stored before the attachment check, so the flag is recorded even if the
                    // fragment is gone.
                    AppSettings.getPreferences().putBoolean("WP_PREF_008", true);
                    if(getActivity() == null){
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Activation Successful!");
                    builder.setMessage(message);
                    builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Only advance when shown outside the onboarding flow
                            if(mode == ActivationMode.STANDALONE && containerCallback != null){
                                containerCallback.onNextFragment();
                            }
                        }
                    });
                    builder.create().show();
                }

                @Override
                public void onError(String error) {
                    if(getActivity() == null){
                        return;
                    }
                    // The server's error text is shown as given.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Failed to Activate");
                    builder.setMessage(error);
                    builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });

            // Returns so that the shared OK button and dialog below are used only for the two
            // validation failures.
            return;
        }

        // Reached only when the checkbox is unchecked or the id is empty; the message was set
        // above.
        builder.setNeutralButton(AppResources.StringRes.general_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
