/*
 * Shows a forum page in a WebView that fills its container. The view is created in onCreateView
 * and the fixed URL is loaded once the activity exists. Pages that raise an SSL error are
 * cancelled rather than shown.
 */
package com.bridania.master.social;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridania.master.base.BaseFragment;

public class ForumActivity extends BaseFragment {
    private WebView webView;
    /**
     * One client instance, made with the fragment, is attached to each WebView that onCreateView
     * creates.
     */
    final SslCancelWebViewClient webViewClient = new SslCancelWebViewClient();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(webViewClient);

        return webView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // webView was assigned in onCreateView, which runs before onActivityCreated, so it is not
        // null here.
        webView.loadUrl("http://app.example/forum");
    }

    private final class SslCancelWebViewClient extends WebViewClient {
        public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Cancelling stops loading the page that raised the error.
            sslErrorHandler.cancel();
        }
    }
} // end ForumActivity class
