// Stand-in for Twitter Kit's TwitterAuthException, which the tree calls by its shrunk name q.
package com.twitter.sdk.android.core;

/**
 * A failure to authorize with Twitter.
 */
public class q extends TwitterException {

    public q(String message) {
        super(message);
    }
}
