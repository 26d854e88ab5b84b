package com.bridania.master.social.news.twitter;

import com.bridania.master.settings.AppSettings;
import com.twitter.sdk.android.tweetui.Timeline;
import com.twitter.sdk.android.tweetui.UserTimeline;

public class TwitterNewsFragment extends BaseTwitterFragment {

    @Override
    protected final Timeline createTimeline() {

        UserTimeline.Builder builder = new UserTimeline.Builder();
        // Only the screen name is set, from the festival's Twitter user id setting. The other builder
        // fields keep their defaults.
        builder.screenName = AppSettings.getInstance().getTwitterUserId();

        return new UserTimeline(builder.tweetUi, builder.userId, builder.screenName, builder.maxItems, builder.includeReplies, builder.includeRetweets);
    }
}
