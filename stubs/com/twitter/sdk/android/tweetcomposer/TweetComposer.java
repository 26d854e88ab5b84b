// Stand-in for Twitter Kit's com.twitter.sdk.android.tweetcomposer.TweetComposer.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;

import java.net.URL;

/**
 * Composes a tweet in the Twitter app.
 */
public class TweetComposer {

    public static class Builder {
        public Context context;
        public String text;
        public URL url;

        public Builder(Context context) {
            this.context = context;
        }

        /** The Twitter app's share intent, or null when the Twitter app is not installed. */
        public Intent createIntent() {
            Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, url == null ? text : text + " " + url).setPackage("com.twitter.android");
            // Twitter Kit falls back to a web compose intent when the app is missing, where this
            // gives null.
            return context.getPackageManager().queryIntentActivities(intent, 0).isEmpty() ? null : intent;
        }
    }
}
