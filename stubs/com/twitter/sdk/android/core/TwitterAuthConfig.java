// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterAuthConfig.
package com.twitter.sdk.android.core;

/**
 * The request code that Twitter sign-in results come back with.
 */
public class TwitterAuthConfig {

    public static int getRequestCode() {
        return 140;
    }
}
