/*
 * Starts Facebook login from this fragment, then passes the current profile on to
 * SettingsFragment. logout is static and needs no instance.
 */
package com.bridania.master.facebook;

import android.support.v4.app.Fragment;

import com.bridania.master.settings.SettingsFragment;
import com.facebook.Profile;
import com.facebook.login.LoginManager;

import java.util.Arrays;

/**
 * Headless fragment that logs the user in to Facebook and out again. Hosts add it once under TAG.
 */
public class FacebookFragment extends Fragment {

    public static final String TAG = FacebookFragment.class.getSimpleName();

    public void login() {
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_friends"));
        // The signed-in user's e-mail gates Settings' developer screen; null profile: not logged in.
        SettingsFragment.fetchFacebookEmail(Profile.getCurrentProfile());
    }

    public static void logout() {
        // Clears only the Facebook SDK's login state.
        LoginManager.getInstance().logOut();
    }
}
