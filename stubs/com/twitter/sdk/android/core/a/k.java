// Stand-in for Twitter Kit's models.Tweet, which the tree calls by its shrunk name core.a.k.
package com.twitter.sdk.android.core.a;

/**
 * One tweet: its author's screen name and its text.
 */
public class k {

    public final String screenName;
    public final String text;

    public k(String screenName, String text) {
        this.screenName = screenName;
        this.text = text;
    }
}
