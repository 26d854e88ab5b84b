// Stand-in for Twitter Kit's tweetui.SearchTimeline, which the tree calls by its shrunk name o
// (builder o.a_2, constructor arguments by position: TweetUi, query, language, max items).
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The tweets whose text holds the query.
 */
public class o implements Timeline {

    private final String query;

    public o(Object tweetUi, String query, String language, Integer maxItems) {
        this.query = query.toLowerCase(Locale.US);
    }

    @Override
    public List<Tweet> next() {
        List<Tweet> tweets = new ArrayList<>();
        for (Tweet tweet : TWEETS) {
            if (tweet.text.toLowerCase(Locale.US).contains(query)) {
                tweets.add(tweet);
            }
        }
        return tweets;
    }

    public static class a_2 {
        public Object a;
        public String b;
        public String c;
        public Integer d;
    }
}
