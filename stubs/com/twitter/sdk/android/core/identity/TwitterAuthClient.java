// Stand-in for Twitter Kit's TwitterAuthClient. There is no Twitter app or web sign-in here: it signs
// in the session a test or run hands to it, and stays signed out otherwise.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Signs a user in to Twitter.
 */
public class TwitterAuthClient {

    /** The account that signs in when asked; null means sign-in fails. */
    public static TwitterSession account;

    /** The signed-in session, null while signed out. */
    public static TwitterSession activeSession;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        // Answers on the calling thread before returning, unlike Twitter Kit, which starts a
        // sign-in activity and answers later through onActivityResult.
        if (account == null) {
            callback.failure(new TwitterAuthException("Authorization failed"));
        } else {
            activeSession = account;
            callback.success(new Result<>(account));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Sign-in completes in authorize; no other activity answers here.
    }
}
