package com.bridania.master.facebook;

import android.support.v4.app.Fragment;

import com.facebook.login.LoginManager;

import java.util.Arrays;

/**
 * Headless fragment that logs the user in to Facebook and out again. Hosts add it once under TAG.
 */
public class FacebookFragment extends Fragment {

    public static final String TAG = FacebookFragment.class.getSimpleName();

    public void login() {
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_friends"));
    }

    public static void logout() {
        LoginManager.getInstance().logOut();
    }
}
