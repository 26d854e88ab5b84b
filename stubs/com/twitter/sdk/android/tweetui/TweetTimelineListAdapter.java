// Stand-in for Twitter Kit's com.twitter.sdk.android.tweetui.TweetTimelineListAdapter.
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.List;

/**
 * Lists a timeline's tweets, one row each: the author's screen name over the text.
 */
public class TweetTimelineListAdapter extends BaseAdapter {

    private final Context context;
    private final Timeline timeline;
    private List<Tweet> tweets;

    public TweetTimelineListAdapter(Context context, Timeline timeline, int styleResId, Callback<Tweet> actionCallback) {
        this.context = context;
        this.timeline = timeline;
        // Loads at once on the calling thread and ignores styleResId and actionCallback; Twitter
        // Kit loads asynchronously and uses both.
        this.tweets = timeline.next();
    }

    /** Loads the timeline again. */
    public void refresh(Callback<TimelineResult<Tweet>> callback) {
        tweets = timeline.next();
        notifyDataSetChanged();
        callback.success(new Result<>(new TimelineResult<>(tweets)));
    }

    @Override
    public int getCount() {
        return tweets.size();
    }

    @Override
    public Tweet getItem(int position) {
        return tweets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are plain two-line Android list items rather than Twitter Kit's tweet views.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText("@" + getItem(position).screenName);
        ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).text);
        return view;
    }

    public static class Builder {
        public Context context;
        public Timeline timeline;
        public Callback<Tweet> actionCallback;
        public int styleResId;

        public Builder(Context context) {
            this.context = context;
        }
    }
}
