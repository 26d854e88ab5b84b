/*
 * Hosts one WebView page: reads the url and display flags from its arguments, configures and loads
 * the WebView once the view exists, and forwards resume, pause and destroy to it. Links go through
 * a UrlWebViewClient subclass that opens market and intent links in other apps, falls back to a
 * browser_fallback_url and hides the progress bar when a page finishes. A WebChromeClient swaps
 * the WebView for any full-screen custom view the page requests. goBackIfPossible lets the hosting
 * activity send Back first to that view, then to page history.
 */
package com.bridania.master.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.Analytics;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.BundleUtils;

import java.net.URISyntaxException;

public class WebFragment extends BaseFragment {

    /**
     * Works on the fragment's customView, customViewContainer and webView fields, and shows at
     * most one custom view at a time.
     */
    private final class WebChromeClientImpl extends WebChromeClient {

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // if a view already exists then immediately terminate the new one
            if (customView != null) {
                // Tells the WebView the second view is already hidden, so the first stays on
                // screen.
                callback.onCustomViewHidden();
                return;
            }

            customView = view;
            customViewContainer.addView(customView);
            customViewContainer.setVisibility(View.VISIBLE);
            // The WebView stays hidden while the custom view fills the container, and
            // onHideCustomView restores it.
            webView.setVisibility(View.GONE);
        }

        @Override
        public void onHideCustomView() {
            // With no custom view shown there is nothing to undo.
            if (customView == null) {
                return;
            }

            customViewContainer.removeAllViews();
            customViewContainer.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            customView = null;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress can arrive after the fragment is detached, when getActivity() is null.
            if (getActivity() != null) {
                getActivity().setProgress(newProgress * 1000);
            }
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            // Only fills in an empty title. WebActivity sets "" when launched without a title
            // extra, so the page's own title replaces it; other activities and titles already set
            // are left alone.
            if (getActivity() != null &&
                    getActivity().getTitle() != null &&
                    getActivity() instanceof WebActivity &&
                    getActivity().getTitle().equals("")) {
                getActivity().setTitle(title);
            }
        }

    }

    /**
     * TAB_TITLES and WEBVIEW_URLS carry the lists MultiViewWebActivity reads, and TITLE_STRING is
     * the title WebActivity reads. WEBVIEW_URL, WEBVIEW_TITLE and the flags from SHOW_PROGRESS to
     * SET_INIT_ZOOM are read from this fragment's arguments.
     */
    public static final String TAB_TITLES = "titles";
    public static final String WEBVIEW_URLS = "urls";
    public static final String WEBVIEW_URL = "webview_url";
    public static final String WEBVIEW_TITLE = "webview_title";
    public static final String TITLE_STRING = "title_string";
    public static final String SHOW_PROGRESS = "show_progress";
    public static final String SHOW_ZOOM = "zoom_controls";
    public static final String USE_WIDE_VIEW = "use_wide_view";
    public static final String SET_INIT_ZOOM = "set_init_zoom";
    public static final String SINGLE_MAP = "single_map";

    private WebChromeClientImpl chromeClient;
    private ProgressBar progressBar;
    private FrameLayout customViewContainer;
    /**
     * Non-null only while a custom view from the page is shown; goBackIfPossible tests it.
     */
    private View customView;
    /**
     * Set in onViewCreated, so it is null before the view exists; protected for subclasses.
     */
    protected WebView webView;

    /**
     * The arguments hold the url, the title and SHOW_PROGRESS true; zoom, wide view and initial
     * scale fall back to their defaults in onViewCreated.
     */
    public static WebFragment newInstance(String title, String url) {
        WebFragment fragment = new WebFragment();
        Bundle arguments = new Bundle();
        arguments.putString(WEBVIEW_URL, url);
        arguments.putString(WEBVIEW_TITLE, title);
        arguments.putBoolean(SHOW_PROGRESS, true);
        fragment.setArguments(arguments);
        return fragment;
    }

    public static WebFragment newZoomInstance(String title, String url) {
        WebFragment fragment = WebFragment.newInstance(title, url);
        // Adds SHOW_ZOOM to the same arguments bundle newInstance just set.
        fragment.getArguments().putBoolean(SHOW_ZOOM, true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String webviewTitle = BundleUtils.getValueOrDefault(WEBVIEW_TITLE, null, getArguments());
        final String webviewUrl = (String) BundleUtils.getValue(WEBVIEW_URL, getArguments());
        // Tracks the screen by title when one is given and non-empty, otherwise by url.
        if (webviewTitle != null && !TextUtils.isEmpty(webviewTitle)) {
            Analytics.trackScreen(getActivity(), "Webview: "+webviewTitle);
        } else {
            Analytics.trackScreen(getActivity(), "Webview: "+webviewUrl);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so onCreateOptionsMenu below is called.
        setHasOptionsMenu(true);
        return inflater.inflate(AppResources.LayoutIds.default_base_web_activity, container, false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView = (WebView) view.findViewById(AppResources.IdRes.default_webview);
        customViewContainer = (FrameLayout) view.findViewById(AppResources.IdRes.view_container);
        progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
        final String webviewUrl = (String) BundleUtils.getValue(WEBVIEW_URL, getArguments());
        // Missing flags default to: progress bar shown, wide viewport on, initial scale set, zoom
        // controls off.
        final boolean showProgress = BundleUtils.getValueOrDefault(SHOW_PROGRESS, true, getArguments());
        final boolean useWideView = BundleUtils.getValueOrDefault(USE_WIDE_VIEW, true, getArguments());
        final boolean setInitZoom = BundleUtils.getValueOrDefault(SET_INIT_ZOOM, true, getArguments());
        final boolean showZoom = BundleUtils.getValueOrDefault(SHOW_ZOOM, false, getArguments());
        progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(useWideView);
        // The setBuiltInZoomControls(showZoom) call below replaces this, so the flag decides the
        // final state.
        webView.getSettings().setBuiltInZoomControls(false);

        if (setInitZoom) {
            // The scale is a percentage, so pages start at 80 percent.
            webView.setInitialScale(80);
        }

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(showZoom);
        // Goes through the overridable createWebViewClient, so a subclass such as
        // UrlResponseWebFragment puts its own client in here.
        webView.setWebViewClient(createWebViewClient(getActivity()));

        chromeClient = new WebChromeClientImpl();
        webView.setWebChromeClient(chromeClient);
        // Loads last, after both clients are set, so the first page already gets link handling and
        // progress callbacks.
        webView.loadUrl(webviewUrl);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onResume() {
        super.onResume();
        // WebView.onResume and onPause exist only from Honeycomb, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Replaces the current page with a blank one as the fragment is destroyed.
        webView.loadUrl("about:blank");
    }

    public final boolean isBackHandled() {
        return false;
    }

    //Subclasses can override this to supply their own webview client
    public UrlWebViewClient createWebViewClient(final Context context) {
        // Client used unless a subclass overrides this method; it adds market and intent link
        // handling and hides the progress bar when a page finishes.
        return new UrlWebViewClient(context) {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                boolean handled;

                if (url != null && url.startsWith("market://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    handled = true;
                } else if (url != null && url.startsWith("intent://")) {
                    try {
                        Context context = view.getContext();
                        // A syntax error here sets handled to false, which lets the WebView load
                        // the url itself.
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            // Clearing the component and selector and requiring BROWSABLE means
                            // the link reaches only activities that match its action, data and
                            // categories, not one it names directly.
                            intent.setComponent(null);
                            // setSelector exists only from API 15.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                intent.setSelector(null);
                            }
                            view.stopLoading();
                            PackageManager packageManager = context.getPackageManager();
                            // If no activity resolves, the link's browser_fallback_url extra is
                            // loaded in this WebView instead.
                            ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            if (info != null) {
                                context.startActivity(intent);
                            } else {
                                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                                view.loadUrl(fallbackUrl);
                            }
                            handled = true;
                        } else {
                            handled = false;
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                        handled =  false;
                    }

                } else {
                    // Any other url gets the base behaviour of loading in this WebView.
                    handled = super.shouldOverrideUrlLoading(view, url);
                }

                return handled;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The base client notifies its listener first, then the fragment's progress bar is
                // hidden.
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Delegates back handling to the custom view or the webview if possible.
     *
     * @return true if the back press was handled.
     */
    public final boolean goBackIfPossible() {

        // A shown custom view closes first, then page history is used. False lets the activity
        // handle Back itself, as WebActivity.onBackPressed does.
        if (customView != null && chromeClient != null) {
            chromeClient.onHideCustomView();
            return true;
        }

        if (webView.canGoBack()) {

            webView.goBack();
            return true;
        }

        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The sponsor menu appears only when the app settings enable it.
        if (AppSettings.getInstance().isSponsorMenuEnabled()) {
            inflater.inflate(AppResources.MenuIds.sponsor_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

}
