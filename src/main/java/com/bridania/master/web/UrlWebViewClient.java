/*
 * Base WebView client that keeps link navigation inside the same WebView and hands YouTube watch
 * pages to an app that handles vnd.youtube links. It shows a toast on load errors, cancels pages
 * with SSL errors and calls an optional listener when a page finishes. Subclasses, such as the one
 * built in WebFragment, extend these callbacks and call through to super.
 */
package com.bridania.master.web;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.bridania.master.AppResources;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Base webview client that opens YouTube watch links in the YouTube app and loads other urls in the same view.
 */
public class UrlWebViewClient extends WebViewClient {
    /**
     * Called from onPageFinished, once per finished page.
     */
    public interface PageFinishedListener {
        public void onPageLoaded();
    }
    private Context context;
    private ProgressDialog progressDialog;
    /**
     * Optional; null when built with the one-argument constructor, and then nothing is notified.
     */
    private PageFinishedListener listener;

    public UrlWebViewClient(Context context) {
        this(context, null);
    }

    public UrlWebViewClient(Context context, PageFinishedListener listener) {
        this.context = context;
        this.progressDialog = null;
        this.listener = listener;
    }

    @Override
    public void onLoadResource(WebView view, final String urlString) {
        super.onLoadResource(view, urlString);
        // Runs for every resource a page loads, and only on KitKat and later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                final URL url = new URL(urlString);
                final String host = url.getHost();
                if(("m.youtube.com".equals(host) || "youtube.com".equals(host)) && "/watch".equals(url.getPath())) {
                    try {
                        final URI uri = new URI(urlString);
                        // For that example the query gives the pairs v=abc and t=5; the loop acts
                        // on the first v only and then breaks.
                        final List<NameValuePair> nameValuePairs = URLEncodedUtils.parse(uri,
                                    "UTF-8");
                        for(NameValuePair pair : nameValuePairs) {
                            if("v".equals(pair.getName())) {
                                final String youtubeId = pair.getValue();
                                // Builds vnd.youtube:abc and also passes the id as the VIDEO_ID
                                // extra.
                                Intent intent =
                                        new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + youtubeId));
                                intent.putExtra("VIDEO_ID", youtubeId);
                                try {
                                    context.startActivity(intent);
                                    // Once the app has started, steps back off the watch page so
                                    // the WebView shows the page that linked to it.
                                    if (view.canGoBack()) {
                                        view.goBack();
                                    }
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
            } catch (MalformedURLException e) {
                // An unparsable url is logged and the resource load carries on.
                e.printStackTrace();
            }
        }
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loads every link in this view and returns true to say the client handled it.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // One long toast per failed load.
        Toast.makeText(context, context.getString(AppResources.StringRes.toast_loading_error), Toast.LENGTH_LONG).show();
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Runs after any progress dialog is dismissed and before the base class callback.
        if (listener != null) {
            listener.onPageLoaded();
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancels the load on any SSL error, so such a page is never displayed.
        handler.cancel();
    }

}
