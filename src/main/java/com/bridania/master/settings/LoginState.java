/*
 * Reads sign-in state from the Facebook and Twitter SDK holders at each call and keeps none of its
 * own; the credentials URL is built from the base URL setting.
 */
package com.bridania.master.settings;

import com.facebook.AccessToken;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * Whether the user is signed in to Facebook and Twitter, as their sign-in libraries tell.
 */
public final class LoginState {

    public static boolean isFacebookLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    public static boolean isTwitterLoggedIn() {
        return TwitterAuthClient.activeSession != null;
    }

    public static void logOutTwitter() {
        TwitterAuthClient.activeSession = null;
    }

    /** Where the Instagram access tokens are served. */
    public static String getCredentialsUrl() {
        // Built at each call, so a stored GP_BASE_URL override changes the URL at once.
        return AppSettings.getInstance().getBaseUrl() + "/api/Social.svc/instagram/credentials";
    }
}
