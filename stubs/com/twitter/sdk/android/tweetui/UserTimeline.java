// Stand-in for Twitter Kit's com.twitter.sdk.android.tweetui.UserTimeline.
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;
import java.util.List;

/**
 * The tweets of one user, found by screen name.
 */
public class UserTimeline implements Timeline {

    private final String screenName;

    public UserTimeline(Object tweetUi, Long userId, String screenName, Integer maxItems, Boolean includeReplies, Boolean includeRetweets) {
        // userId, maxItems, includeReplies and includeRetweets are ignored; only the screen name,
        // matched case-insensitively, picks the tweets.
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

    public static class Builder {
        public Object tweetUi;
        public Long userId;
        public String screenName;
        public Integer maxItems;
        public Boolean includeReplies;
        public Boolean includeRetweets;
    }
}
