// Stand-in for Twitter Kit's com.twitter.sdk.android.core.models.Tweet.
package com.twitter.sdk.android.core.models;

/**
 * One tweet: its author's screen name and its text.
 */
public class Tweet {

    public final String screenName;
    public final String text;

    public Tweet(String screenName, String text) {
        this.screenName = screenName;
        this.text = text;
    }
}
