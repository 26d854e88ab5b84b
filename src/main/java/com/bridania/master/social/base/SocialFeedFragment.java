/*
 * Base fragment for a social feed page with three display states: a connect prompt, a native list
 * and a web view, held in state (WEBVIEW by default). updateContentView runs on every onResume and
 * every setState. It inflates the ViewStub for the current state the first time and hides or
 * removes the other content. Subclasses supply the connect text, layout and action, the web
 * content and list population. The layout must contain the stubs and the progress bar.
 */
package com.bridania.master.social.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.OnClickSpan;

public abstract class SocialFeedFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Assigned in onViewCreated, so setProgressVisible must not run before that.
     */
    private ProgressBar progressBar;
    private int state = SocialFeedFragment.FeedState.WEBVIEW;

    /**
     * Assigned when the list stub is first inflated; null until the LIST state has been shown.
     */
    protected SwipeRefreshLayout swipeRefresh;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(AppResources.LayoutIds.media_fragment, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateContentView();
    }

    @Override
    public void onClick(View view) {
        // connect_Button is registered through setClickListeners in the CONNECT state; any other
        // id goes to the base class.
        if (view.getId() == AppResources.IdRes.connect_Button) {
            connect();
        } else {
            super.onClick(view);
        }
    }

    /**
     * Final and always false, so subclasses cannot turn it on.
     */
    public final boolean isRefreshEnabled() {
        return false;
    }

    /**
     * Registered as the list's item listener in the LIST state; empty unless a subclass overrides
     * it.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    public final void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses getView(), so it needs the view to exist; calling setState before onCreateView fails.
     */
    private void updateContentView() {
        switch (state) {
            case FeedState.CONNECT: {
                // findViewById finds the stub only before it is inflated, so this setup runs once
                // per view and later CONNECT calls do nothing.
                ViewStub stub = (ViewStub)getView().findViewById(AppResources.IdRes.connect_stub);
                if (stub != null) {
                    // Inflate ViewStub for the connect layout
                    stub.setLayoutResource(getConnectLayoutId());
                    stub.inflate();

                    TextView description = ((TextView)getView().findViewById(AppResources.IdRes.connect_TextView));
                    description.setText(getConnectText());

                    TextView skipTextView = (TextView) getView().findViewById(AppResources.IdRes.skip_TextView);
                    skipTextView.setMovementMethod(LinkMovementMethod.getInstance());

                    String skip = getString(AppResources.StringRes.media_skip);
                    // Both strings come from the same resource, so indexOf returns 0 and both
                    // spans cover the whole text.
                    SpannableString skipSpannable = new SpannableString(getString(AppResources.StringRes.media_skip));
                    int skipIndex = TextUtils.indexOf(skipSpannable, skip);
                    int skipEndIndex = (skipIndex + skip.length());

                    // The movement method set above lets the TextView pass touches to its spans;
                    // this one switches to the LIST state.
                    skipSpannable.setSpan(new OnClickSpan(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switchToList();
                        }
                    }), skipIndex, skipEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    skipSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(AppResources.ColorRes.skip_text)),
                            skipIndex, skipEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    skipTextView.setText(skipSpannable, TextView.BufferType.SPANNABLE);

                    int[] viewIds = new int[] {AppResources.IdRes.connect_Button};

                    setClickListeners(viewIds);

                    setProgressVisible(false);
                }
                break;
            }

            case FeedState.LIST: {
                removeConnectView();

                View webView = getView().findViewById(AppResources.IdRes.webview);
                if (webView != null) {
                    webView.setVisibility(View.GONE);
                }

                // If not already inflated, inflate and find list view
                final ListView list;
                // The refresh listener is attached only on first inflation. It calls populateList
                // with forceRefresh true, while normal entry below passes false.
                ViewStub stub = (ViewStub)getView().findViewById(AppResources.IdRes.listview_stub);
                if (stub != null) {
                    swipeRefresh = (SwipeRefreshLayout) stub.inflate();

                    list = (ListView)getView().findViewById(android.R.id.list);

                    list.setOnItemClickListener(this);

                    swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            populateList(list, true);
                        }
                    });

                } else {

                    list = (ListView)getView().findViewById(android.R.id.list);
                }

                if (list.getVisibility() == View.GONE) {
                    // Show list if not already
                    list.setVisibility(View.VISIBLE);
                }

                // A header is inflated on each pass but added only when the list has none, so
                // repeated resumes do not stack headers.
                if (AppSettings.getInstance().isSocialHeaderEnabled()) {
                    LayoutInflater inflater = getLayoutInflater(getArguments());
                    View header = inflater.inflate(AppResources.LayoutIds.social_list_header, null);
                    // Add header is it doesn't already exist (for case where this is first loaded after connect page)
                    if (list.getHeaderViewsCount() <= 0){
                        list.addHeaderView(header, null, false);
                    }
                }

                // Populate the list
                populateList(list, false);
                break;
            }

            case FeedState.WEBVIEW: {
                // Inflate ViewStub if webview isn't already there
                final WebView webView;
                ViewStub stub = (ViewStub)getView().findViewById(AppResources.IdRes.webview_stub);
                if (stub != null) {
                    FrameLayout root = (FrameLayout) stub.inflate();
                    webView = (WebView) root.findViewById(AppResources.IdRes.webview);

                    // Returning true marks alerts as handled, so the WebView shows no dialog for
                    // them.
                    webView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                            return true;
                        }
                    });
                    webView.getSettings().setJavaScriptEnabled(true);
                    // The progress bar hides when a page finishes loading, and it is also hidden
                    // at once below.
                    webView.setWebViewClient(new WebViewClient() {

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            setProgressVisible(false);
                        }
                    });

                    // The list is hidden only when the web view is first inflated, not on later
                    // entries into this state.
                    View listView = getView().findViewById(android.R.id.list);
                    if (listView != null) {
                        listView.setVisibility(View.GONE);
                    }

                    setProgressVisible(false);
                } else {
                    webView = (WebView)getView().findViewById(AppResources.IdRes.webview);
                }

                removeConnectView();

                if (webView.getVisibility() == View.GONE) {
                    // Show webView if not already
                    webView.setVisibility(View.VISIBLE);
                }
                // Load media url
                showWebView(webView);
                break;
            }
        }
    }

    /** Removes the connect layout if it is there. */
    private void removeConnectView() {
        // The connect stub was consumed when it was inflated, so after this removal a later
        // CONNECT state inflates nothing.
        View connectView = getView().findViewById(AppResources.IdRes.connect_LinearLayout);
        if (connectView != null) {
            ViewGroup parentView = (ViewGroup) connectView.getParent();
            parentView.removeView(connectView);
        }
    }

    /**
     * Tells the user why the feed could not load.
     */
    public final void showErrorMessage(EnumSocialMessage message) {
        Toast.makeText(getActivity(), AppResources.StringRes.network_unavailable, Toast.LENGTH_SHORT).show();
    }

    public enum EnumSocialMessage { NETWORK_UNRESPONSIVE }

    public void switchToList() {
        setState(SocialFeedFragment.FeedState.LIST);
    }

    /**
     * Sets the state of the feed page and updates the layout
     */
    public final void setState(int state) {
        this.state = state;

        updateContentView();
    }

    public abstract CharSequence getConnectText();

    public abstract int getConnectLayoutId();

    public abstract void connect();

    public abstract void showWebView(WebView webView);

    public abstract void populateList(ListView list, boolean forceRefresh);

    /**
     * Int constants rather than an enum; values() returns a copy, so callers cannot alter VALUES.
     */
    public static final class FeedState {
        public static final int CONNECT = 1;
        public static final int LIST = 2;
        public static final int WEBVIEW = 3;

        private static final int[] VALUES = {CONNECT, LIST, WEBVIEW};
        public static int[] values() {
            return VALUES.clone();
        }

        protected FeedState() {}

    }

}
