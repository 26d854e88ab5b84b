/*
 * Shows a Facebook page's posts in a list fed by the Graph API when an access token exists, and
 * otherwise the public page in a web view or a connect prompt. populateList requests the page's
 * posts asynchronously. Its callback merges the results into the shared posts field, drops posts
 * without a message, rebuilds the adapter and adds a load-more footer when the response has a
 * next-page URL. Clicking the footer runs LoadPostsTask, which fetches that URL off the UI thread,
 * appends the page and points the footer at the following URL. The host activity must implement
 * FacebookLoginListener, which connect() calls.
 */
package com.bridania.master.social.news.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bridania.master.AppResources;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.model.Post;
import com.bridania.master.social.base.SocialFeedFragment;
import com.bridania.master.util.AppUtils;
import com.bridania.master.web.WebActivity;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookNewsFragment extends SocialFeedFragment {

    static final String TAG = FacebookNewsFragment.class.getSimpleName();

    /**
     * Set in onAttach from the host activity; connect() relies on it being present.
     */
    FacebookLoginListener listener;
    /**
     * Shared by the Graph callback and LoadPostsTask, and handed by reference to each new
     * FacebookPostAdapter.
     */
    List<Post> posts;
    /**
     * Created once, on the first response that has a next-page URL, then reused; LoadPostsTask
     * reads it, so a footer must exist before a task runs.
     */
    LinearLayout loadMoreView;

    /**
     * Cached here because LoadPostsTask needs the list outside populateList, which receives its
     * view as a parameter.
     */
    private ListView listView;

    @Override
    public void onResume() {

        super.onResume();

        // A current Facebook token wins: the list is set and the app session refreshed.
        // Without a token, a user logged out of the app's own account (the schedule syncing
        // sign-in) sees the public page in a web view and a logged-in user the connect prompt.
        if (AccessToken.getCurrentAccessToken() != null) {
            setState(FeedState.LIST);
            AppSettings.refresh();
        }
        else if (!AppSettings.getInstance().isScheduleSyncLoggedIn()) {
            setState(FeedState.WEBVIEW);
        }
        else {
            setState(FeedState.CONNECT);
        }

    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) getView().findViewById(android.R.id.list);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

        // The item may be null, and posts without a link are ignored, so a click only opens
        // WebActivity for a post with a non-empty link.
        Post post = (Post) parent.getItemAtPosition(position);
        if (post != null && !TextUtils.isEmpty(post.link)) {
            Intent i = new Intent(getActivity(), WebActivity.class);
            i.putExtra("webview_url", post.link);
            i.putExtra("title_string", post.author);
            startActivity(i);
        }
    }

    private void loadMorePosts(final String url) {
        // Each footer click starts a separate task for the URL it was given.
        AppUtils.executeTask(new LoadPostsTask(), new String[]{url});
    }

    @Override
    public final void populateList(final ListView view, final boolean clear) {

        // A new Graph request runs when a clearing refresh is asked for or nothing is loaded yet;
        // otherwise the loaded posts are shown again in a new adapter without any network call.
        if (clear || posts == null || posts.isEmpty()) {


            final AccessToken accessToken = AccessToken.getCurrentAccessToken();
            // Without a token there is nothing to request, so the list is left as it is.
            if (accessToken == null) {
                return;
            }

            // Clearing before the request means the callback finds an empty list and replaces it
            // outright at the first branch.
            if (clear && posts != null) {
                posts.clear();
            }

            GraphRequest.Callback cb = new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse graphResponse) {

                    if (graphResponse.getError() != null) {
                        Log.e(TAG, graphResponse.getError().getErrorMessage());
                        setState(FeedState.LIST);
                    } else {
                        JSONObject json = graphResponse.getJSONObject();

                        try {

                            // The merge branch runs only when posts gained items while this
                            // request was in flight. Example: posts A,B and a response C,A; A is
                            // dropped as a duplicate by id and C is prepended, giving C,A,B.
                            if (posts == null || posts.isEmpty()) {
                                posts = Post.fromJsonArray(json.getJSONArray("data"));
                            } else {
                                List<Post> newPosts = Post.fromJsonArray(json.getJSONArray("data"));

                                for (int i = 0; i < newPosts.size(); i++) {

                                    Post post = newPosts.get(i);

                                    // Only add new posts with content
                                    if (post.message == null || TextUtils.isEmpty(post.message)) {
                                        // Removing an item shifts the rest left, so i is stepped
                                        // back to avoid skipping the next post.
                                        newPosts.remove(i);
                                        i--;
                                        continue;
                                    }

                                    for (int index = 0; index < posts.size(); index++) {
                                        if (post.id.equals(posts.get(index).id)) {
                                            newPosts.remove(i);
                                            i--;
                                            break;
                                        }
                                    }
                                }

                                // New posts go to the front, keeping the newest items at the top.
                                posts.addAll(0, newPosts);
                            }

                            // Only add items that have a message to our news feed
                            for (int i = 0; i < posts.size(); i++) {

                                Post post = posts.get(i);
                                if (post.message == null || TextUtils.isEmpty(post.message)) {
                                    posts.remove(i);
                                    i--;
                                }
                            }

                            // A fresh adapter is set rather than notifying the old one, which also
                            // resets the scroll position.
                            view.setAdapter(new FacebookPostAdapter(posts));

                            // If a next page url exists, add a clickable 'load more' view at the bottom.
                            JSONObject paging = json.optJSONObject("paging");
                            String nextPageUrl = paging != null ? paging.optString("next", null) : null;
                            // The footer is added only once; the footer count stops repeated
                            // refreshes from stacking load-more views. Each refresh sets the URL
                            // captured here on the footer, and LoadPostsTask replaces the listener
                            // after each further page.
                            if (nextPageUrl != null && !TextUtils.isEmpty(nextPageUrl)) {

                                if (view.getFooterViewsCount() <= 0) {
                                    loadMoreView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(AppResources.LayoutIds.facebook_load_more, null);
                                    view.addFooterView(loadMoreView);
                                }

                                // Launch a task with a listener that loads more posts when clicked.
                                loadMoreView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        loadMorePosts(nextPageUrl);
                                    }
                                });

                            }

                            setProgressVisible(false);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Runs after errors, successes and JSON failures alike, so the swipe spinner
                    // always stops; the list is expected to sit directly inside a
                    // SwipeRefreshLayout.
                    SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) view.getParent();
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            };

            // Requests the "<page name>/posts" edge with the listed fields; the page name comes
            // from AppSettings.
            GraphRequest request = GraphRequest.newGraphPathRequest(accessToken, String.format("%1$s/posts", AppSettings.getInstance().getFacebookPageName()), cb);

            Bundle params = new Bundle();
            params.putString("fields", "message,from,link,created_time,picture,object_id");
            request.setParameters(params);
            request.executeAsync();

        } else {
            view.setAdapter(new FacebookPostAdapter(posts));
        }
    }

    @Override
    public final void showWebView(final WebView webView) {

        // Loads the page's public URL built from the same page name used for the Graph request.
        webView.loadUrl("http://www.facebook.com/" + AppSettings.getInstance().getFacebookPageName());

    }

    @Override
    public final void connect() {

        // The listener is only used while the fragment is attached to an activity.
        if (getActivity() != null) {
            listener.onConnect();
        }
    }

    @Override
    public final int getConnectLayoutId() {
        return AppResources.LayoutIds.facebook_connect_layout;
    }

    @Override
    public final CharSequence getConnectText() {
        return getString(AppResources.StringRes.facebook_connect_text, AppSettings.getInstance().getString(AppResources.StringRes.GP_FESTIVAL_NAME));
    }

    @Override
    public final void switchToList() {
        // Without a token the list loads nothing: Skip shows the page, as a signed-out user sees it.
        if (AccessToken.getCurrentAccessToken() == null) {
            setState(FeedState.WEBVIEW);
            return;
        }
        super.switchToList();
        AppSettings.refresh();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        try {
            // The cast fails fast at attach time, so a host activity that does not implement the
            // interface is reported at once, not at the first connect().
            listener = (FacebookLoginListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFacebookLoginListener");
        }
    }

    public interface FacebookLoginListener {
        void onConnect();
    }

    final class LoadPostsTask extends AsyncTask<String, Void, List<Post>> {

        /**
         * Written by loadPosts on the background thread and read in onPostExecute on the UI
         * thread. It stays empty when the response has no paging data or loading fails, and that
         * removes the footer.
         */
        String nextPageUrl = "";

        @Override
        protected final List<Post> doInBackground(String... params) {
            return loadPosts(params);
        }

        @Override
        protected final void onPostExecute(List<Post> newPosts) {
            super.onPostExecute(newPosts);

            // Appends to the fragment's list, not the task's local one, so each older page goes
            // below the loaded posts.
            posts.addAll(newPosts);

            if (listView == null) {
                listView = (ListView) getView().findViewById(android.R.id.list);
            }

            listView.setAdapter(new FacebookPostAdapter(posts));

            // Update old load more button; after the last page, which has no next link, it goes.
            if (TextUtils.isEmpty(nextPageUrl)) {
                listView.removeFooterView(loadMoreView);
            }
            loadMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    loadMorePosts(nextPageUrl);
                }
            });

            // Select a position a few items above the first newly loaded post.
            int buffer = 3;
            // Example: 10 posts shown and 5 loaded gives 15 - 5 - 3 = 7, leaving three earlier
            // posts visible above the new ones.
            listView.setSelection(posts.size() - newPosts.size() - buffer);
        }

        private List<Post> loadPosts(String... params) {

            // Shadows the fragment's posts field; this list holds only the fetched page.
            List<Post> posts = new ArrayList<Post>();

            try {
                InputStream is = AppUtils.openStream(params[0]);

                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine strips line endings, so a newline is added back; the JSON parse
                    // does not depend on it.
                    sb.append(line + "\n");
                }
                is.close();

                String json = sb.toString();
                JSONObject fbFeed = new JSONObject(json);
                posts = Post.fromJsonArray(fbFeed.getJSONArray("data"));

                for (int i = 0; i < posts.size(); i++) {
                    Post post = posts.get(i);
                    if (post.message == null || TextUtils.isEmpty(post.message)) {
                        posts.remove(i);
                        i--;
                    }
                }

                // getJSONObject and getString throw when "paging" or "next" is absent, so the
                // catch below leaves nextPageUrl empty; posts already parsed are still returned.
                JSONObject pagingJson = fbFeed.getJSONObject("paging");
                nextPageUrl = pagingJson.getString("next");

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return posts;
        }

    }
}
