// Stand-in for Twitter Kit's tweetui.TimelineResult, which the tree calls by its shrunk name t.
package com.twitter.sdk.android.tweetui;

import java.util.List;

/**
 * The items one timeline load delivered.
 */
public class t<T> {

    public final List<T> items;

    public t(List<T> items) {
        this.items = items;
    }
}
