// Stand-in for Twitter Kit's com.twitter.sdk.android.tweetui.SearchTimeline.
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The tweets whose text holds the query.
 */
public class SearchTimeline implements Timeline {

    private final String query;

    public SearchTimeline(Object tweetUi, String query, String language, Integer maxItems) {
        // language and maxItems are ignored, and next matches a plain case-insensitive substring
        // rather than Twitter search syntax.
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

    public static class Builder {
        public Object tweetUi;
        public String query;
        public String language;
        public Integer maxItems;
    }
}
