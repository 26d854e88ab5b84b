/*
 * Collects an email, full name, password and confirmation, checks them locally and asks the
 * Appetize client library to create the account, then reports the result to a SignupCallback. The
 * callback is the activity when AppSettings marks the module as activity-hosted; otherwise it is
 * the parent fragment, cast in onViewCreated. onViewCreated also reads the API key and venue ID
 * and hands the key to the library. The create button and Enter on the confirm field both run
 * createAccount().
 */
package com.bridania.master.appetize.signup;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.appetize.base.BaseAppetizeFragment;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.AppUtils;
import com.appetizeclientlibrary.android.b_2;
import com.appetizeclientlibrary.android.e_2;
import com.appetizeclientlibrary.android.rest.APIHelper;

public class AppetizeSignupFragment extends BaseAppetizeFragment {

    public static final String SIGNUP_TAG = AppetizeSignupFragment.class.getSimpleName();
    private Button createAccountButton;
    private TextView loginLink;
    private EditText emailField;
    private EditText passwordField;
    private EditText confirmField;
    private EditText nameField;
    SignupCallback callback;
    private String apiKey;
    private String venueId;

    public AppetizeSignupFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (AppSettings.getInstance().isActivityHosted()) {
            try {
                // Any exception from getCallback, not only a ClassCastException, is rethrown as a
                // ClassCastException that names the activity.
                callback = getCallback(SignupCallback.class);
            } catch (Exception e) {
                throw new ClassCastException(
                        activity.toString() + " must implement Callback");
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        try {
            callback = (SignupCallback)childFragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    childFragment.toString() + " must implement Callback");
        }
    }

    public static AppetizeSignupFragment newInstance() {
        return new AppetizeSignupFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.layout.appetize_create_account, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppSettings access = AppSettings.getInstance();
        apiKey = access.getString(AppResources.string.APPETIZE_API_KEY);
        venueId = access.getString(AppResources.string.APPETIZE_VENUE_ID);
        // The key is passed to the library before any button is wired, so createAccount always
        // runs after this call.
        b_2.a(getActivity(), apiKey);

        if (!AppSettings.getInstance().isActivityHosted()) {
            onAttachFragment(getParentFragment());
        }

        createAccountButton = (Button)view.findViewById(AppResources.id.appetize_create_account);
        loginLink = (TextView)view.findViewById(AppResources.id.appetize_login_already);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create-account goes through validation first, while the login link goes straight
                // to the callback.
                switch (v.getId()) {
                    case AppResources.id.appetize_create_account:
                        createAccount();
                        break;
                    case AppResources.id.appetize_login_already:
                        callback.onLoginRequested();
                        break;
                }
            }
        };

        createAccountButton.setOnClickListener(clickListener);
        loginLink.setOnClickListener(clickListener);

        emailField = (EditText)view.findViewById(AppResources.id.appetize_signup_email);
        nameField = (EditText)view.findViewById(AppResources.id.appetize_signup_name);
        passwordField = (EditText)view.findViewById(AppResources.id.appetize_signup_password);
        confirmField = (EditText)view.findViewById(AppResources.id.appetize_signup_confirm);
        confirmField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down submits, so one Enter press creates one request. Returning false
                // lets the field handle the key too.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            createAccount();
                    }
                }
                return false;
            }
        });
    }

    private void createAccount() {
        String email = emailField.getText().toString();
        String fullName = nameField.getText().toString();
        String password = passwordField.getText().toString();
        String confirmPassword = confirmField.getText().toString();

        boolean validData = true;

        // Checks stop at the first failure, so only one alert appears. The order is email, name,
        // empty password, length under 5, then the match with the confirmation. For example,
        // "abcde" with confirmation "abcdf" passes the length check and fails only on the match.
        if (TextUtils.isEmpty(email) || !AppUtils.isValidEmail(email)) {
            showAlertDialog(AppResources.string.appetize_valid_email);
            validData = false;
        } else if (TextUtils.isEmpty(fullName)) {
            showAlertDialog(AppResources.string.appetize_valid_name);
            validData = false;
        } else if (TextUtils.isEmpty(password)) {
            showAlertDialog(AppResources.string.appetize_signup_empty_password_error);
            validData = false;
        } else if (password.length() < 5) {
            showAlertDialog(AppResources.string.appetize_short_pswd);
            validData = false;
        } else if (!password.equals(confirmPassword)) {
            showAlertDialog(AppResources.string.appetize_passwords_match);
            validData = false;
        }

        if (validData) {
            // Only the email, password and name are sent here. The result arrives through the two
            // methods below.
            b_2.b(email, password, fullName, getActivity(), new e_2.a_2() {
                @Override
                public void onSignUpSuccess() {
                    // Runs on whichever thread delivers the result; no runOnUiThread hop is made
                    // here, unlike on the login screen.
                    callback.onSignupDone();
                }

                @Override
                public void onSignUpFailure(APIHelper.APIError error) {
                    // showAlertDialog returns quietly if the fragment is detached by the time the
                    // failure arrives.
                    showAlertDialog(AppResources.string.appetize_signup_failed);
                }
            });
        }
    }

    /**
     * Implemented by the host activity or the parent fragment, as AppSettings.isActivityHosted()
     * decides.
     */
    public interface SignupCallback {
        public void onLoginRequested();

        public void onSignupDone();
    }
}
