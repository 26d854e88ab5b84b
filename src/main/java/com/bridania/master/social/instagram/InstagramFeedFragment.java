/*
 * Shows a list of Instagram posts that is loaded off the main thread and refreshed by
 * pull-to-refresh. loadFeed cancels any running load, then starts a FeedLoadTask whose
 * doInBackground calls the subclass's loadItems. Its onPostExecute wraps the result in an
 * InstagramPostAdapter and passes it to the overridden setListAdapter, which adds the optional
 * header once and stops the refresh spinner. Loads start when the view is created and on each
 * refresh, and onDestroyView cancels a pending one. Tapping a post opens its link in WebActivity.
 */
package com.bridania.master.social.instagram;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.social.InstagramPost;
import com.bridania.master.util.AppUtils;
import com.bridania.master.web.WebActivity;

import java.util.List;

public abstract class InstagramFeedFragment extends BaseListFragment {
    /**
     * Reads its post limit from the first parameter; the list it returns may be null, which
     * InstagramPostAdapter turns into an empty list.
     */
    private class FeedLoadTask extends AsyncTask<Integer, Void, List<InstagramPost>> {
        @Override
        protected final List<InstagramPost> doInBackground(Integer... params) {
            Integer limit = params[0];

            return InstagramFeedFragment.this.loadItems(limit);
        }

        @Override
        protected final void onPostExecute(List<InstagramPost> posts) {
            super.onPostExecute(posts);

            // Runs on the UI thread and calls this fragment's setListAdapter override, so the
            // header and the refresh spinner are handled there.
            setListAdapter(new InstagramPostAdapter(posts));

            progressBar.setVisibility(View.GONE);
        }
    }

    private FeedLoadTask   currentTask;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar    progressBar;

    public InstagramFeedFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.listview_progress, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both views are kept in fields because onPostExecute and setListAdapter use them after
        // the load finishes.
        progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(AppResources.IdRes.ptrLayout);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                InstagramFeedFragment.this.loadFeed();
            }
        });


        loadFeed();
    }

    @Override
    public void onDestroyView() {
        cancelLoad();

        super.onDestroyView();
    }

    @Override
    public final void onListItemClick(ListView listView, View selectedView, int position, long id) {
        super.onListItemClick(listView, selectedView, position, id);

        // Going through the ListView keeps positions right when a header is present; the header
        // was added with null data, so it yields null, hence the check.
        InstagramPost post = (InstagramPost) listView.getItemAtPosition(position);

        if (post != null) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("webview_url", post.link);
            intent.putExtra("title_string", post.username);
            startActivity(intent);
        }
    }

    private void loadFeed() {
        // Cancelling first keeps at most one load running; a cancelled AsyncTask does not run
        // onPostExecute, so an older result cannot replace a newer one.
        cancelLoad();

        currentTask = new FeedLoadTask();

        // The 20 is handed over with the task; doInBackground reads the limit from params[0].
        AppUtils.executeTask(currentTask, 20);
    }

    private void cancelLoad() {
        // currentTask is null before the first load, and a task that has already finished needs no
        // cancel.
        if (currentTask != null && currentTask.getStatus() != AsyncTask.Status.FINISHED) {
            currentTask.cancel(true);
        }
    }

    @Override
    public final void setListAdapter(ListAdapter adapter) {
        if (AppSettings.getInstance().isListHeaderEnabled()) {
            LayoutInflater inflater = getLayoutInflater(getArguments());
            View view = inflater.inflate(AppResources.LayoutIds.social_list_header, null);
            // Every refresh calls setListAdapter again, so the header count guard keeps it to a
            // single header; it is added before the adapter because older ListView versions reject
            // headers added after setAdapter.
            if (getListView().getHeaderViewsCount() <= 0) {
                getListView().addHeaderView(view, null, false);
            }
        }
        super.setListAdapter(adapter);

        // Ends the pull-to-refresh animation after every load, including the first.
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Called on the background thread with the limit from loadFeed; subclasses choose where the
     * posts come from, and null is allowed.
     */
    protected abstract List<InstagramPost> loadItems(int limit);
}
