// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterException.
package com.twitter.sdk.android.core;

/**
 * A failed Twitter call.
 */
public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
