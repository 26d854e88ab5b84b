package com.bridania.master.social.news.twitter;

import com.bridania.master.settings.AppSettings3;
import com.twitter.sdk.android.tweetui.ag;
import com.twitter.sdk.android.tweetui.Timeline;

public class TwitterNewsFragment extends BaseTwitterFragment {

    @Override
    protected final Timeline createTimeline() {

        ag.a_2 builder = new ag.a_2();
        // Only the festival's Twitter user id is set. The other builder fields keep their
        // defaults.
        builder.c = AppSettings3.getInstance().getTwitterUserId();

        return new ag(builder.a, builder.b, builder.c, builder.d, builder.e, builder.f);
    }
}
