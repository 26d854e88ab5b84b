package com.bridania.master.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.BundleUtils;

/**
 * An activity that presents a WebView.
 */
public class WebActivity extends BaseActivity {

    private WebFragment webFragment;

    /**
     * Creates a new {@link android.content.Intent} that loads an instance of the
     * {@link com.bridania.master.web.WebActivity}.
     *
     * @param context   the context being used to launch this activity
     * @param url       the url to load in a webview
     * @param title     the title to be shown in the action bar
     * @return          the intent to launch the activity
     */
    public static Intent createIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(WebFragment.WEBVIEW_URL, url);
        intent.putExtra(WebFragment.TITLE_STRING, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drawers are locked only for the slide-in transition type; every other type leaves them
        // unlocked.
        if (AppSettings.getInstance().getTransitionType() == AppSettings.TransitionType.SLIDEIN) {
            setDrawersLocked(true);
        } else {
            setDrawersLocked(false);
        }
        //retrieve bundle with extras needed for displaying this fragment
        final Bundle intentExtras = getIntent().getExtras();
        // The url is read from WEBVIEW_URL as set by createIntent. The title defaults to an empty
        // string, and an empty title is what lets WebFragment replace it with the page title.
        String webviewUrl = (String) BundleUtils.getValue(WebFragment.WEBVIEW_URL, intentExtras);
        String webviewTitle = BundleUtils.getValueOrDefault(WebFragment.TITLE_STRING, "", intentExtras);
        // Zoom stays off unless the caller adds a "show_zoom" boolean extra.
        boolean showZoom = BundleUtils.getValueOrDefault("show_zoom", false, intentExtras);

        setTitle(webviewTitle);

        webFragment = (WebFragment) getSupportFragmentManager().findFragmentById(AppResources.IdRes.content_frame);
        if (webFragment == null) {
            webFragment = showZoom ? WebFragment.newZoomInstance(webviewTitle, webviewUrl)
                                   : WebFragment.newInstance(webviewTitle, webviewUrl);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(AppResources.IdRes.content_frame, webFragment);
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first navigates inside the fragment; the activity closes only when the fragment
        // reports it had nothing to go back to.
        if (!webFragment.goBackIfPossible()) {
            super.onBackPressed();
        }
    }
}
