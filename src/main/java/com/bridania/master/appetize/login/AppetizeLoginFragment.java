/*
 * Collects an email and password, validates them locally and submits them to the Appetize client
 * library, then reports signup, support and login-done events to a LoginCallback. The callback is
 * the host activity when AppSettings says the module is activity-hosted; otherwise it is the
 * parent fragment, cast in onViewCreated. onViewCreated also reads the API key and venue ID from
 * AppSettings and passes the key to the library before any login can be sent. The login button and
 * Enter on the password field both run the same login() path.
 */
package com.bridania.master.appetize.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.appetize.base.BaseAppetizeFragment;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.AppUtils;
import com.appetizeclientlibrary.android.b_2;
import com.appetizeclientlibrary.android.d_2;
import com.appetizeclientlibrary.android.data.User;
import com.appetizeclientlibrary.android.rest.APIHelper;

public class AppetizeLoginFragment extends BaseAppetizeFragment {

    public static final String LOGIN_TAG = AppetizeLoginFragment.class.getSimpleName();
    private Button loginButton;
    private TextView supportLink;
    private TextView signupLink;
    private EditText emailField;
    private EditText passwordField;
    private String apiKey;
    private String venueId;
    LoginCallback callback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The activity becomes the callback only in activity-hosted mode; otherwise callback stays
        // unset here and is filled from the parent fragment in onViewCreated.
        if (AppSettings.getInstance().isActivityHosted()) {
            try {
                callback = getCallback(LoginCallback.class);
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement Callback");
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        try {
            callback = (LoginCallback)childFragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(childFragment.toString()
                    + " must implement Callback");
        }
    }

    public AppetizeLoginFragment() {
    }

    public static AppetizeLoginFragment newInstance() {
        return new AppetizeLoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.layout.appetize_login, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppSettings access = AppSettings.getInstance();
        apiKey = access.getString(AppResources.string.APPETIZE_API_KEY);
        venueId = access.getString(AppResources.string.APPETIZE_VENUE_ID);
        // The key is handed to the library before the click listeners exist, so every login
        // request is sent after this call.
        b_2.a(getActivity(), apiKey);

        if (!AppSettings.getInstance().isActivityHosted()) {
            onAttachFragment(getParentFragment());
        }

        loginButton = (Button)view.findViewById(AppResources.id.appetize_login_button);
        supportLink = (TextView)view.findViewById(AppResources.id.appetize_login_support);
        signupLink = (TextView)view.findViewById(AppResources.id.appetize_login_signup);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves all three views and dispatches on view ID. Signup and
                // support go straight to the callback with no validation.
                switch (v.getId()) {
                    case AppResources.id.appetize_login_button:
                        login();
                        break;
                    case AppResources.id.appetize_login_signup:
                        callback.onSignupRequested();
                        break;
                    case AppResources.id.appetize_login_support:
                        callback.onSupportRequested();
                        break;
                }
            }
        };
        loginButton.setOnClickListener(clickListener);
        supportLink.setOnClickListener(clickListener);
        signupLink.setOnClickListener(clickListener);

        emailField = (EditText)view.findViewById(AppResources.id.appetize_login_email);
        passwordField = (EditText)view.findViewById(AppResources.id.appetize_login_password);
        passwordField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down triggers login, so one Enter press submits once instead of again
                // on key-up. Returning false lets the field still handle the key.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            login();
                    }
                }
                return false;
            }
        });
    }

    private void login() {
        // Hides the soft keyboard from whichever view has focus before validating. With no focused
        // view this step is skipped.
        View v = getActivity().getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        boolean validData = true;

        // Checks run in order and stop at the first failure, so only one alert appears: email,
        // then empty password, then length. A password such as "abcd" (4 characters) gets the
        // short-password alert, while "abcde" passes.
        if (TextUtils.isEmpty(email) || !AppUtils.isValidEmail(email)) {
            showAlertDialog(AppResources.string.appetize_valid_email);
            validData = false;
        } else if (TextUtils.isEmpty(password)) {
            showAlertDialog(AppResources.string.appetize_signup_empty_password_error);
            validData = false;
        } else if (password.length() < 5) {
            showAlertDialog(AppResources.string.appetize_short_pswd);
            validData = false;
        }

        if (validData) {
            b_2.a(venueId, email, password, getActivity(), new d_2.a_2() {
                @Override
                public void a(final User user) {
                    // The result can arrive after the user has left the screen. With no activity
                    // the callback is skipped; otherwise it is posted to the UI thread, whichever
                    // thread delivered the result.
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoginDone();
                        }
                    });
                }

                @Override
                public void onFailure(APIHelper.APIError error) {
                    // No activity check is needed here, because showAlertDialog returns on its own
                    // once the fragment is detached.
                    showAlertDialog(AppResources.string.appetize_login_failure);
                }
            });
        }
    }

    /**
     * Implemented by either the host activity or the parent fragment, depending on
     * AppSettings.isActivityHosted().
     */
    public interface LoginCallback {
        public void onSupportRequested();
        public void onSignupRequested();
        public void onLoginDone();
    }
}
