// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterAuthException.
package com.twitter.sdk.android.core;

/**
 * A failure to authorize with Twitter.
 */
public class TwitterAuthException extends TwitterException {

    public TwitterAuthException(String message) {
        super(message);
    }
}
