// Stand-in for Twitter Kit's com.twitter.sdk.android.tweetui.TimelineResult.
package com.twitter.sdk.android.tweetui;

import java.util.List;

/**
 * The items one timeline load delivered.
 */
public class TimelineResult<T> {

    public final List<T> items;

    public TimelineResult(List<T> items) {
        this.items = items;
    }
}
