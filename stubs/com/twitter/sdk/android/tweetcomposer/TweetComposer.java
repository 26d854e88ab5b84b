// Stand-in for Twitter Kit's tweetcomposer.TweetComposer (builder fields a = context, b = text,
// c = URL; a() = createIntent).
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;

import java.net.URL;

/**
 * Composes a tweet in the Twitter app.
 */
public class TweetComposer {

    public static class Builder {
        public Context a;
        public String b;
        public URL c;

        public Builder(Context context) {
            a = context;
        }

        /** The Twitter app's share intent, or null when the Twitter app is not installed. */
        public Intent a() {
            Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, c == null ? b : b + " " + c).setPackage("com.twitter.android");
            return a.getPackageManager().queryIntentActivities(intent, 0).isEmpty() ? null : intent;
        }
    }
}
