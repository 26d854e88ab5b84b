// Stand-in for Twitter Kit's identity.TwitterLoginButton.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * A Twitter sign-in button holding its auth client.
 */
public class TwitterLoginButton extends Button {

    private final TwitterAuthClient authClient = new TwitterAuthClient();
    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(Callback<TwitterSession> callback) {
        // Only kept; a click starts no sign-in here, unlike Twitter Kit's button, which calls
        // authorize with this callback.
        this.callback = callback;
    }

    public TwitterAuthClient getTwitterAuthClient() {
        return authClient;
    }

}
