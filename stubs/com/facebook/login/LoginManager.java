// Stand-in for the Facebook SDK's com.facebook.login.LoginManager. There is no Facebook app or web
// login here: it logs in the account a test or run hands to it, and stays logged out otherwise.
package com.facebook.login;

import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.Profile;

import java.util.Collection;

/**
 * Logs the Facebook user in and out.
 */
public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    /** The account that logs in when asked, with its token; null means login is cancelled. */
    public static Profile account;
    public static String accountToken;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Logs in at once, ignoring the fragment and permissions; the SDK opens a login screen and
     * reports through a callback.
     */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        if (account != null) {
            AccessToken.setCurrentAccessToken(new AccessToken(accountToken, account.getId()));
            Profile.setCurrentProfile(account);
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
