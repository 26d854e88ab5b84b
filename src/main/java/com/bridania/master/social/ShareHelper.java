/*
 * Opens share flows from a fragment: a tweet through Twitter's TweetComposer, falling back to the
 * web tweet intent, and a link through Facebook's ShareDialog. Neither method keeps any state;
 * both draw their context from the fragment passed in.
 */
package com.bridania.master.social;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import io.fabric.sdk.android.services.network.UrlUtils;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

public class ShareHelper {
    @SuppressWarnings("unused")
    private static final String TAG = ShareHelper.class.getSimpleName();

    /**
     * Throws IllegalArgumentException for a null body. The builder is created first, so the
     * fragment must already be attached to an activity.
     */
    public static void shareTweet(Fragment fragment, String body) {
        TweetComposer.Builder builder = new TweetComposer.Builder(fragment.getActivity());
        if (body == null) {
            throw new IllegalArgumentException("text must not be null.");
        }
        if (builder.text != null) {
            throw new IllegalStateException("text already set.");
        }
        builder.text = body;
        Intent intent = builder.createIntent();
        // When no intent is produced, the web tweet page is opened instead. The url parameter is
        // empty when builder.url is null.
        if (intent == null) {
            // Fall back to the web composer
            String url = builder.url == null ? "" : builder.url.toString();
            // Both the text and the url are URL-encoded before they go into the query string.
            String webUrl = String.format("https://twitter.com/intent/tweet?text=%s&url=%s", UrlUtils.urlEncode(builder.text), UrlUtils.urlEncode(url));
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
        }

        // builder.context is the activity that was passed to the Builder above.
        builder.context.startActivity(intent);
    }

    /**
     * The description and the parsed Uri go into a ShareLinkContent. AUTOMATIC mode leaves the
     * choice of presentation to the Facebook SDK.
     */
    public static void shareLink(Fragment fragment, String url, String description) {
        ShareDialog shareDialog;
        ShareLinkContent linkContent;
        linkContent = new ShareLinkContent.Builder()
                .setContentDescription(description)
                .setContentUrl(Uri.parse(url))
                .build();
        shareDialog = new ShareDialog(fragment);
        shareDialog.show(linkContent, ShareDialog.Mode.AUTOMATIC);
    }
}
