/*
 * Builds a search timeline for the app's hashtag setting prefixed with "#", so a setting of
 * "festival" searches "#festival". The builder's default language and maxItems are used.
 */
package com.bridania.master.social.news.twitter;

import com.bridania.master.settings.AppSettings;
import com.twitter.sdk.android.tweetui.SearchTimeline;
import com.twitter.sdk.android.tweetui.Timeline;

public class TwitterSocialFragment extends BaseTwitterFragment {

    @Override
    protected final Timeline createTimeline() {

        SearchTimeline.Builder builder = new SearchTimeline.Builder();
        builder.query = "#" + AppSettings.getInstance().getHashtag();
        if (builder.query == null) {
            throw new IllegalStateException("query must not be null");
        }

        return new SearchTimeline(builder.tweetUi, builder.query, builder.language, builder.maxItems);
    }
}
