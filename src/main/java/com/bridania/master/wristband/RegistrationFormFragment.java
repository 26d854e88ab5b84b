/*
 * Collects an email address (entered twice), first and last name, phone and wristband id, then
 * registers them when continue is pressed. The continue handler first hides the soft keyboard. It
 * then checks that the email is non-empty and matches its confirmation, and after that that no
 * text field in the holder layout is empty; each failure shows its own dialog and stops. When both
 * checks pass, it starts WristbandRequests.register with a progress dialog and immediately passes
 * a freshly built registration to the listener's hideKeyboard. That call does not wait for the
 * request's result. Result dialogs appear only while the fragment is still attached.
 */
package com.bridania.master.wristband;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bridania.master.AppResources;
import com.bridania.master.base.MultiContainerChildFragment;
import com.bridania.master.util.DismissClickListener;

public class RegistrationFormFragment extends MultiContainerChildFragment {
    public static RegistrationFormFragment newInstance(){
        return new RegistrationFormFragment();
    }

    /**
     * Looked up in onAttach; its hideKeyboard call is how the host learns the form was accepted.
     */
    private RegistrationListener listener;

    protected EditText emailInput;
    protected EditText confirmEmailInput;
    protected EditText firstNameInput;
    protected EditText lastNameInput;
    protected EditText phoneInput;
    protected EditText wristbandIdInput;

    /**
     * Receives the registration built from the inputs; WristbandActivity uses it to move to the
     * confirmation step.
     */
    public interface RegistrationListener {
        void hideKeyboard(WristbandRegistration registration);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        listener = getCallback(RegistrationListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.wristband_registration_form_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emailInput = (EditText) view.findViewById(AppResources.IdRes.wristband_registration_form_email_input);
        confirmEmailInput = (EditText) view.findViewById(AppResources.IdRes.wristband_registration_form_confirm_email_input);
        firstNameInput = (EditText) view.findViewById(AppResources.IdRes.wristband_registration_form_fname_input);
        lastNameInput = (EditText) view.findViewById(AppResources.IdRes.wristband_registration_form_lname_input);
        phoneInput = (EditText) view.findViewById(AppResources.IdRes.wristband_registration_form_phone_input);
        wristbandIdInput = (EditText) view.findViewById(AppResources.IdRes.wristband_registration_form_wristband_id_input);

        // Only the continue button is wired here; other clicks reach the base class through
        // onClick.
        setClickListeners(new int[]{AppResources.IdRes.wristband_registration_form_continue_btn});
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==AppResources.IdRes.wristband_registration_form_continue_btn){
            onClickContinueToNextStep();
        }else{
            super.onClick(view);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    protected void onClickContinueToNextStep(){
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard before any dialog appears; it relies on the view and activity being
        // present.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        String emailString = emailInput.getText().toString();
        if(emailString == null || emailString.isEmpty() || !emailString.equals(confirmEmailInput.getText().toString())){
            final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(AppResources.StringRes.wristband_registration_form1_popup_title);
            alert.setMessage(AppResources.StringRes.wristband_registration_form1_popup_text);
            alert.setNegativeButton(AppResources.StringRes.wristband_registration_form1_popup_btn, null);
            alert.show();
        } else if (hasEmptyFields()){
            String title = getString(AppResources.StringRes.wristband_registration_missing_field_title);
            String message = getString(AppResources.StringRes.wristband_registration_missing_field_message);
            Context mContext = getActivity();
            AlertDialog.Builder b = new AlertDialog.Builder(mContext);
            b.setTitle(title);
            b.setMessage(message);
            b.setNeutralButton(mContext.getResources().getString(AppResources.StringRes.general_ok), new DismissClickListener());
            b.create().show();
        } else {
            WristbandRegistration wr = buildRegistration();

            ProgressDialog pd = null;

            // With no activity, pd stays null and is passed to register as is.
            if(getActivity() != null){
                pd = new ProgressDialog(getActivity());
                pd.setMessage(getString(AppResources.StringRes.wristband_registration_dialog));
            }

            WristbandRequests.register(wr, pd, new WristbandRequests.RegistrationCallback() {
                @Override
                public void onFailure(WristbandRequests.FailureReason reason, String message) {
                    // Skips the error dialog when the fragment is no longer attached.
                    if(getActivity() == null){
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setTitle(getString(AppResources.StringRes.wristband_registration_error_title));
                    builder.setMessage(getString(AppResources.StringRes.wristband_registration_error_message));

                    builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog ad = builder.create();
                    ad.show();
                }

                @Override
                public void onRegistered(WristbandRegistration wristbandRegistration) {
                    // Shows the success dialog only when the fragment is still attached.
                    if(getActivity() != null){
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                        builder.setTitle(getString(AppResources.StringRes.wristband_registration_successful_title));
                        builder.setMessage(getString(AppResources.StringRes.wristband_registration_successful_title));

                        builder.setNeutralButton(getString(AppResources.StringRes.general_ok).toUpperCase(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        AlertDialog ad = builder.create();
                        ad.show();
                    }
                }
            });

            // Runs right after the request is started, not inside a callback, so the host moves on
            // whatever the outcome. It builds a second registration from the same inputs rather
            // than reusing wr.
            listener.hideKeyboard(buildRegistration());
        }
    }

    /**
     * Argument order is wristband id, first, last, email, phone; the confirm-email field is not
     * part of the registration.
     */
    private WristbandRegistration buildRegistration() {
        return new PassThroughWristbandRegistration(
                wristbandIdInput.getText().toString(),
                firstNameInput.getText().toString(),
                lastNameInput.getText().toString(),
                emailInput.getText().toString(),
                phoneInput.getText().toString());
    }

    /**
     * Scans the children of the text field holder. The loop stops at childCount - 1, so the last
     * child is never checked; with 7 children only indexes 0 to 5 are tested. Children that are
     * not EditText throw ClassCastException and are skipped. matches("") is true only for an empty
     * string, so a field of spaces counts as filled. Any other exception is printed and the scan
     * continues.
     */
    private boolean hasEmptyFields() {
        boolean foundEmpty;
        foundEmpty = false;
        LinearLayout textFields = (LinearLayout) getView().findViewById(AppResources.IdRes.wristband_registration_form_text_field_holder);
        for (int i = 0; i < textFields.getChildCount() - 1; ++i) {
            try {
                if (((EditText) textFields.getChildAt(i)).getText().toString().matches("")) {
                    foundEmpty = true;
                }
            } catch (ClassCastException e){
                continue;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return foundEmpty;
    }
}
