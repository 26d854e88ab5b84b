package com.bridania.master.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

/**
 * Subclass of {@link com.bridania.master.web.WebFragment} that clears cookies before loading. Implementing
 * activities must implement the {@link com.bridania.master.web.UrlResponseWebFragment.UrlResponseListener} listener.
 */
public abstract class UrlResponseWebFragment extends WebFragment {

    public interface UrlResponseListener {

    }

    private UrlResponseListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Looked up again on every attach, so it follows the current host activity.
        listener = getCallback(UrlResponseListener.class);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final Context context = getActivity();
        // Cookies are cleared before super.onViewCreated starts loading the url, so the first
        // request sends none from earlier sessions.
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Final so subclasses cannot replace the client that reports page completion. Links and the
     * end of a load also go to WebFragment's client, which opens market and intent links and
     * hides the progress bar.
     */
    @Override
    public final UrlWebViewClient createWebViewClient(Context context) {
        final UrlWebViewClient webFragmentClient = super.createWebViewClient(context);
        return new UrlWebViewClient(context, new UrlWebViewClient.PageFinishedListener() {
            @Override
            public void onPageLoaded() {
                UrlResponseListener listener = UrlResponseWebFragment.this.listener;
                String url = getUrl();
            }
        }) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return webFragmentClient.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webFragmentClient.onPageFinished(view, url);
                super.onPageFinished(view, url);
            }
        };
    }

    /**
     * Supplied by subclasses and read each time a page finishes loading.
     */
    protected abstract String getUrl();
}
