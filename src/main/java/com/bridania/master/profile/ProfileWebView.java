/*
 * Reports content height after content is loaded through loadDataWithBaseURL; the registered
 * callback gets the view and its height, so the caller can compare it with the space shown.
 */
package com.bridania.master.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that reports its content height once a page is loaded, so a profile can tell whether
 * its short description view cuts the text off.
 */
public class ProfileWebView extends WebView {

    public interface HeightCallback {
        void onContentHeightChanged(android.view.View view, int contentHeight);
    }

    private HeightCallback callback;

    public ProfileWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(HeightCallback callback) {
        this.callback = callback;
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        // The check runs later on the UI thread, after the current message, and reads the callback
        // only then, so a callback set just after this call is still used; other load methods post
        // nothing.
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onContentHeightChanged(ProfileWebView.this, getContentHeight());
                }
            }
        });
    }
}
