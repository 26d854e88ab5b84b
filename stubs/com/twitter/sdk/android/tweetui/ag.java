// Stand-in for Twitter Kit's tweetui.UserTimeline, which the tree calls by its shrunk name ag
// (builder ag.a_2, constructor arguments by position: TweetUi, user id, screen name, max items,
// include replies, include retweets).
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;
import java.util.List;

/**
 * The tweets of one user, found by screen name.
 */
public class ag implements Timeline {

    private final String screenName;

    public ag(Object tweetUi, Long userId, String screenName, Integer maxItems, Boolean includeReplies, Boolean includeRetweets) {
        this.screenName = screenName;
    }

    @Override
    public List<Tweet> next() {
        List<Tweet> tweets = new ArrayList<>();
        for (Tweet tweet : TWEETS) {
            if (tweet.screenName.equalsIgnoreCase(screenName)) {
                tweets.add(tweet);
            }
        }
        return tweets;
    }

    public static class a_2 {
        public Object a;
        public Long b;
        public String c;
        public Integer d;
        public Boolean e;
        public Boolean f;
    }
}
