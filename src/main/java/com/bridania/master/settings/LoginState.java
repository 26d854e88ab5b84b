package com.bridania.master.settings;

/**
 * Whether the user is signed in to Facebook and Twitter, as stored in the settings.
 */
public final class LoginState {

    static final String FACEBOOK_USER = "facebook_user";
    static final String TWITTER_USER = "twitter_user";

    public static boolean isFacebookLoggedIn() {
        return AppSettings.prefs().getString(FACEBOOK_USER, null) != null;
    }

    public static boolean isTwitterLoggedIn() {
        return AppSettings.prefs().getString(TWITTER_USER, null) != null;
    }

    public static void logOutTwitter() {
        AppSettings.prefs().edit().remove(TWITTER_USER).apply();
    }

    /** Where the Instagram access tokens are served. */
    public static String getCredentialsUrl() {
        return AppSettings.getInstance().getBaseUrl() + "/api/Social.svc/instagram/credentials";
    }
}
