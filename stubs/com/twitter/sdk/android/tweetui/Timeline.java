// Stand-in for Twitter Kit's com.twitter.sdk.android.tweetui.Timeline. It holds
// the tweets the stand-in Twitter service knows, which a test or run gives it.
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;
import java.util.List;

/**
 * A source of tweets, newest first.
 */
public interface Timeline {

    /** Every tweet the stand-in service holds, newest first. */
    List<Tweet> TWEETS = new ArrayList<>();

    /** The tweets of this timeline. */
    List<Tweet> next();
}
