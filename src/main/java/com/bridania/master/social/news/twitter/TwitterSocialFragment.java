package com.bridania.master.social.news.twitter;

import com.bridania.master.settings.AppSettings3;
import com.twitter.sdk.android.tweetui.o;
import com.twitter.sdk.android.tweetui.Timeline;

public class TwitterSocialFragment extends BaseTwitterFragment {

    @Override
    protected final Timeline createTimeline() {

        o.a_2 builder = new o.a_2();
        // The query is the festival hashtag with a leading '#'; for example, "fest" gives "#fest".
        builder.b = "#" + AppSettings3.getInstance().getHashtag();
        if (builder.b == null) {
            throw new IllegalStateException("query must not be null");
        }

        return new o(builder.a, builder.b, builder.c, builder.d);
    }
}
