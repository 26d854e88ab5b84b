/*
 * Robolectric tests that open WebActivity, DualViewWebActivity and MultiViewWebActivity from their
 * launch intents and check the WebView through its shadow instead of loading real pages. Each test
 * builds an activity, finds the WebView under AppResources.IdRes.default_webview, and reads what
 * the shadow recorded: the last loaded URL, the installed WebViewClient and WebChromeClient, and
 * the settings. The two multi-page tests also find a Spinner, change its selection and idle the
 * main looper so the matching fragment is shown before its WebView is read.
 */
package com.bridania.master.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Spinner;

import com.bridania.master.AppResources;
import com.bridania.master.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * setup() takes the activity through create, start and resume, so the WebView has loaded its
     * URL and has its clients in place when this returns.
     */
    private static WebActivity open(Intent intent) {
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    @Test
    public void loadsTheUrlUnderItsTitleWithScriptsAndStorage() {
        // createIntent takes the URL and the title; the title is what the activity then shows via
        // getTitle().
        WebActivity activity = open(WebActivity.createIntent(RuntimeEnvironment.getApplication(), "http://127.0.0.1:9/tickets", "Tickets"));
        WebView webView = activity.findViewById(AppResources.IdRes.default_webview);
        assertEquals("http://127.0.0.1:9/tickets", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Tickets", activity.getTitle().toString());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertTrue(webView.getSettings().getUseWideViewPort());
        // Built-in zoom stays off unless the intent asks for it, as the next test shows.
        assertFalse(webView.getSettings().getBuiltInZoomControls());
    }

    @Test
    public void zoomExtraTurnsZoomControlsOn() {
        // The extra is set under the literal key "show_zoom"; true turns the WebView's built-in
        // zoom controls on.
        Intent intent = WebActivity.createIntent(RuntimeEnvironment.getApplication(), "http://127.0.0.1:9/map", "Map").putExtra("show_zoom", true);
        WebView webView = open(intent).findViewById(AppResources.IdRes.default_webview);
        assertTrue(webView.getSettings().getBuiltInZoomControls());
    }

    @Test
    public void storeLinksGoToOtherAppsAndIntentLinksFallBackToTheirUrl() {
        WebActivity activity = open(WebActivity.createIntent(RuntimeEnvironment.getApplication(), "http://127.0.0.1:9/", ""));
        WebView webView = activity.findViewById(AppResources.IdRes.default_webview);
        // True means the WebViewClient handled the market link itself and did not load it in the
        // page; the activity it starts carries the same link as its data string.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "market://details?id=a.b"));
        assertEquals("market://details?id=a.b", shadowOf(activity).getNextStartedActivity().getDataString());

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "intent://scan/#Intent;scheme=zxing;package=no.such.app;S.browser_fallback_url=http%3A%2F%2F127.0.0.1%3A9%2Ffallback;end");
        assertEquals("http://127.0.0.1:9/fallback", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backClosesAFullScreenVideoBeforeLeaving() {
        WebActivity activity = open(WebActivity.createIntent(RuntimeEnvironment.getApplication(), "http://127.0.0.1:9/video", "Video"));
        WebView webView = activity.findViewById(AppResources.IdRes.default_webview);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // A plain View and an empty callback act as a page entering full-screen video; the
        // activity hides the WebView while that custom view is up.
        chrome.onShowCustomView(new View(activity), () -> { });
        assertEquals(View.GONE, webView.getVisibility());

        // The first back press only closes the custom view and shows the WebView again; only the
        // second one finishes the activity.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dualViewShowsThePagePickedInTheSpinner() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DualViewWebActivity.class)
                .putExtra(DualViewWebActivity.EXTRA_URL_1, "http://127.0.0.1:9/live").putExtra(DualViewWebActivity.EXTRA_TITLE_1, "Live")
                .putExtra(DualViewWebActivity.EXTRA_URL_2, "http://127.0.0.1:9/videos").putExtra(DualViewWebActivity.EXTRA_TITLE_2, "Videos");
        // visible() attaches the window so the spinner and fragments exist, and idling runs the
        // pending fragment transactions.
        DualViewWebActivity activity = Robolectric.buildActivity(DualViewWebActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        Spinner spinner = (Spinner) Views.find(activity.getWindow().getDecorView(), v -> v instanceof Spinner);
        // Position 1 is the second page, so the Videos URL is the one expected to load.
        spinner.setSelection(1);
        ShadowLooper.idleMainLooper();
        WebView shown = null;
        // The loop keeps the WebView of the last fragment that is not hidden, so it expects only
        // the selected page's fragment to be showing.
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                shown = fragment.getView().findViewById(AppResources.IdRes.default_webview);
            }
        }
        assertEquals("http://127.0.0.1:9/videos", shadowOf(shown).getLastLoadedUrl());
    }

    @Test
    public void multiViewShowsOneTabPerUrlAndThePagePickedInTheSpinner() {
        // The URLs and tab titles are two parallel lists matched by index, so Food, Rides and
        // Shows name the three URLs in order.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiViewWebActivity.class)
                .putStringArrayListExtra(WebFragment.WEBVIEW_URLS, new java.util.ArrayList<>(java.util.Arrays.asList(
                        "http://127.0.0.1:9/food", "http://127.0.0.1:9/rides", "http://127.0.0.1:9/shows")))
                .putStringArrayListExtra(WebFragment.TAB_TITLES, new java.util.ArrayList<>(java.util.Arrays.asList("Food", "Rides", "Shows")));
        MultiViewWebActivity activity = Robolectric.buildActivity(MultiViewWebActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        Spinner spinner = (Spinner) Views.find(activity.getWindow().getDecorView(), v -> v instanceof Spinner);
        // One spinner entry for each URL: three URLs give a count of 3.
        assertEquals(3, spinner.getCount());
        // Position 2 is the third entry, so the shown fragment must have loaded the shows URL.
        spinner.setSelection(2);
        ShadowLooper.idleMainLooper();
        WebView shown = null;
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                shown = fragment.getView().findViewById(AppResources.IdRes.default_webview);
            }
        }
        assertEquals("http://127.0.0.1:9/shows", shadowOf(shown).getLastLoadedUrl());
    }
}
