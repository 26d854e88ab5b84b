package com.bridania.master.social.instagram;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.bridania.master.AppResources;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.social.base.SocialFeedFragment;

/**
 * Shows the Instagram URL in a WebView instead of the SocialFeedFragment list. The list and connect
 * hooks below do nothing.
 */
public class InstagramNewsWebFragment extends SocialFeedFragment {

    WebView webView;
    private boolean reloaded;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setState(FeedState.LIST);
        setProgressVisible(true);

        webView = (WebView) getView().findViewById(AppResources.IdRes.webview);
        webView.getSettings().setJavaScriptEnabled(true);

        // Back Button functionality for webview navigation
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On key-up, back walks the WebView history. Returning false once the history is
                // empty lets the activity handle back.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if(webView != null && webView.canGoBack()){
                        webView.goBack();
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            // This method basically displays the errors on of failure loading a page.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On any load error the spinner is hidden and the network message is shown. The
                // state stays LIST.
                setState(FeedState.LIST);

                setProgressVisible(false);
                showErrorMessage(EnumSocialMessage.NETWORK_UNRESPONSIVE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The view is gone once the user has left before the page finished.
                if (getView() == null) {
                    return;
                }
                // Pull to refresh is enabled again once the page has finished loading.
                swipeRefresh.setEnabled(true);
                setState(FeedState.LIST);
                // The FAB is hidden after every finished page load, including reloads.
                View fab = getView().findViewById(AppResources.IdRes.fab);
                if (fab != null) {
                    fab.setVisibility(View.GONE);
                }
                // URL will be passed in on page load finished which is ultimately where we are trying to get to from the previous fragment. If the URL is not about:blank, the
                // webview has already attempted to load the page before a network connection was established.
                // It is reloaded once: each reload finishes here again.
                if (!reloaded && !url.equals("about:blank")) {
                    reloaded = true;
                    webView.reload();
                }
                setProgressVisible(false);
            }
        });

        // The base connect prompt is detached from its parent so it cannot show over the WebView.
        View connectLayout = getView().findViewById(AppResources.IdRes.connect_LinearLayout);

        if (connectLayout != null) {
            ViewGroup layout = (ViewGroup) connectLayout.getParent();
            layout.removeView(connectLayout);
        }

        View listView = getView().findViewById(android.R.id.list);
        if (listView != null) {
            // The base list is hidden, so content comes only from the WebView.
            listView.setVisibility(View.GONE);
        }

        // The progress shown at the top is hidden again before the load starts. The page callbacks
        // also hide it.
        setProgressVisible(false);

        // Loads the Instagram URL, the setting that NewsFragment adds this page for. The social
        // variant loads it too.
        String url = AppSettings.getInstance().getInstagramUrl();
        webView.loadUrl(url);
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void populateList(ListView listView, boolean isStartup) {
        // LIST hides the webview, which holds this page: show it again.
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void connect() {
    }

    @Override
    public final CharSequence getConnectText() {
        return null;
    }

    @Override
    public final int getConnectLayoutId() {
        return 0;
    }

    /*
    *  Get rid of show webview function from base fragment.
    * */
    @Override
    public final void showWebView(WebView webView) {

    }
}
