// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterSession.
package com.twitter.sdk.android.core;

/**
 * A signed-in Twitter user.
 */
public class TwitterSession {

    public final String userName;

    public TwitterSession(String userName) {
        this.userName = userName;
    }
}
