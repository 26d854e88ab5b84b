/*
 * Base for screens that list tweets. Each subclass supplies the Timeline in createTimeline, and
 * onViewCreated wraps it in a TweetTimelineListAdapter with the light actions style and the shared
 * action callback. Swipe-to-refresh calls adapter.refresh and stops the spinner on either outcome,
 * showing a toast on failure. A scroll listener enables pull-to-refresh only when the list is at
 * its very top, so pulling down mid-list scrolls instead of refreshing.
 */
package com.bridania.master.social.news.twitter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.settings.SettingsActivity;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.tweetui.Timeline;
import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;
import com.twitter.sdk.android.tweetui.TimelineResult;

public abstract class BaseTwitterFragment extends BaseListFragment {

    /**
     * Passed to the adapter as its action callback; successful tweet actions need no handling
     * here.
     */
    final Callback<Tweet> callback = new Callback<Tweet>() {

        public final void success(final Result<Tweet> result) {
            // Do nothing...
        }

        // Only a TwitterAuthException opens settings. Other failures are ignored.
        public final void failure(final TwitterException exception) {
            if (exception instanceof TwitterAuthException) {
                Intent intent = SettingsActivity.createIntent(getActivity());
                startActivity(intent);
            }
        }

    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.social_twitter_timeline, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // createTimeline runs on each view creation, so a recreated view gets a new timeline and
        // adapter.
        final Timeline dataSource = createTimeline();

        TweetTimelineListAdapter.Builder builder = new TweetTimelineListAdapter.Builder(getActivity());
        builder.timeline = dataSource;
        builder.styleResId = AppResources.StyleRes.tw__TweetLightWithActionsStyle;
        builder.actionCallback = callback;
        // The builder fields are passed to the constructor by position. builder.context comes from
        // the activity given to the builder.
        final TweetTimelineListAdapter adapter = new TweetTimelineListAdapter(builder.context, builder.timeline, builder.styleResId, builder.actionCallback);

        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) view.findViewById(AppResources.IdRes.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Turned on explicitly so the spinner also shows while the refresh call is under
                // way.
                refreshLayout.setRefreshing(true);
                adapter.refresh(new Callback<TimelineResult<Tweet>>() {
                    @Override
                    public void success(Result<TimelineResult<Tweet>> result) {
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        refreshLayout.setRefreshing(false);
                        Toast.makeText(getActivity(), AppResources.StringRes.social_refresh_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        final ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                // With no children, refresh stays disabled until a later scroll state change finds
                // items at the top.
                boolean enable = false;
                if(listView != null && listView.getChildCount() > 0){
                    // check if the first item of the list is visible
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                refreshLayout.setEnabled(enable);
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        setListAdapter(adapter);
    }

    protected abstract Timeline createTimeline();

}
