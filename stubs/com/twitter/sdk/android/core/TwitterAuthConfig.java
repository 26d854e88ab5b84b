// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterAuthConfig (the tree calls its
// request-code getter by the shrunk static name a()).
package com.twitter.sdk.android.core;

/**
 * The request code that Twitter sign-in results come back with.
 */
public class TwitterAuthConfig {

    public static int a() {
        return 140;
    }
}
