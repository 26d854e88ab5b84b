// Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog. Without the Facebook app
// the real dialog falls back to Facebook's web share page; this stand-in opens that page.
package com.facebook.share.widget;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.facebook.share.model.ShareLinkContent;

/**
 * Shares a link on Facebook.
 */
public class ShareDialog {

    private final Fragment fragment;

    public ShareDialog(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Ignores the mode and the description and always opens the web share page, with no result
     * callback.
     */
    public void show(ShareLinkContent content, Mode mode) {
        Uri page = Uri.parse("https://www.facebook.com/sharer/sharer.php").buildUpon()
                .appendQueryParameter("u", String.valueOf(content.contentUrl)).build();
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, page));
    }

    public enum Mode {
        AUTOMATIC
    }
}
