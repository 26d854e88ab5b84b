/*
 * Drives the news and social screen under Robolectric. It checks the tab order, the spinner's
 * feeds, news detail, recreation, and the Twitter, Facebook and Instagram pages. Each test first
 * seeds data: database rows through Festival.row, static lists in Timeline and SocialRoutes,
 * preferences, or a FestBackend whose base URL replaces the service addresses. It then opens the
 * activity with open, reaches a feed with pick and reads rows with texts. Static state such as
 * Timeline.TWEETS, the Facebook access token and the route maps outlives a single test, so tests
 * clear or reset what they rely on and stop backends in finally blocks.
 */
package com.bridania.master.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;

import com.bridania.backend.FestBackend;
import com.bridania.backend.SocialRoutes;
import com.bridania.master.AppResources;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.Timeline;

import java.io.File;
import com.bridania.master.lineup.Festival;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.social.base.SocialSpinnerFragment;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.social.news.NewsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NewsAndSocialTabActivityTest {

    /**
     * Builds the activity from the intent newIntentForTab makes for the tab, runs it through setup
     * and calls Festival.settle before returning; PostDialogFragmentTest also calls this helper,
     * so changing its signature affects that test too.
     */
    static NewsAndSocialTabActivity open(AppSettings.SocialTab tab) throws InterruptedException {
        NewsAndSocialTabActivity activity = Robolectric.buildActivity(NewsAndSocialTabActivity.class,
                NewsAndSocialTabActivity.newIntentForTab(RuntimeEnvironment.getApplication(), tab)).setup().get();
        Festival.settle();
        return activity;
    }

    /** Switches the spinner of the current page to the item with this title; returns its fragment. */
    static Fragment pick(NewsAndSocialTabActivity activity, String title) throws InterruptedException {
        // Reads the spinner of whichever page is current, so callers must open the right tab
        // first; the cast fails if that page is not a SocialSpinnerFragment.
        SocialSpinnerFragment spinner = (SocialSpinnerFragment) activity.pagerAdapter.getFragment(activity.pager.getCurrentItem());
        // Every item is checked and the loop never stops at a match; if no title matches, nothing
        // is selected and the currently visible child is still returned.
        for (SocialSpinnerFragment.SpinnerItem item : spinner.createItems()) {
            if (item.getTitle().equals(title)) {
                spinner.selectItem(item);
            }
        }
        Festival.settle();
        // The selected feed is taken to be the first child fragment that is not hidden, so this
        // relies on the spinner hiding the other children; null comes back when every child is
        // hidden or there are none.
        for (Fragment child : spinner.getChildFragmentManager().getFragments()) {
            if (!child.isHidden()) {
                return child;
            }
        }
        return null;
    }

    /** The texts of a list's rows. */
    static String texts(ListView list) {
        // populateItems has the shadow create the rows from the adapter, so getChildCount and
        // getChildAt below have rows to read.
        shadowOf(list).populateItems();
        StringBuilder texts = new StringBuilder();
        // Each row's texts are appended in the order views returns them, each followed by '|'; a
        // tweet row holding @countyfair and Pie contest at noon yields "@countyfair|Pie contest at
        // noon|", and an empty list yields an empty string.
        for (int i = 0; i < list.getChildCount(); i++) {
            for (TextView text : views(list.getChildAt(i))) {
                texts.append(text.getText()).append('|');
            }
        }
        return texts.toString();
    }

    /**
     * Collects every TextView in the subtree in pre-order; a TextView, including subclasses such
     * as Button, is taken whole, and any other view that is not a group contributes nothing.
     */
    private static java.util.List<TextView> views(android.view.View view) {
        java.util.List<TextView> found = new java.util.ArrayList<>();
        if (view instanceof TextView) {
            found.add((TextView) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    @Test
    public void tabsFollowTheirSortOrderAndTheIntentPicksOne() throws Exception {
        // A FAQ category row is stored before the activity opens; the test then expects four tabs
        // in this fixed order.
        Festival.row("FaqCategories", "FaqCategoryId", 1, "FaqCategoryName", "Parking", "SortOrder", 1);
        NewsAndSocialTabActivity activity = open(AppSettings.SocialTab.FAQ);
        TabLayout tabs = activity.tabLayout;
        assertEquals(4, tabs.getTabCount());
        assertEquals("News", tabs.getTabAt(0).getText());
        assertEquals("Social", tabs.getTabAt(1).getText());
        assertEquals("FAQ", tabs.getTabAt(2).getText());
        assertEquals("Newsletter", tabs.getTabAt(3).getText());
        // The FAQ tab's position, index 2, is current, so the tab named in the intent chose the
        // page.
        assertEquals(2, activity.pager.getCurrentItem());
    }

    @Test
    public void officialNewsListsTheItemsAndOpensOneInDetail() throws Exception {
        // One news item with id 7; the detail intent checked below must carry this id.
        Festival.row("NewsItems", "NewsId", 7, "Title", "Gates open at nine", "Content", "<p>Come early.</p>", "Date", 1000000);
        NewsAndSocialTabActivity activity = open(AppSettings.SocialTab.NEWS);
        NewsFragment news = (NewsFragment) activity.pagerAdapter.getFragment(0);
        // Spinner titles in fixed order; with default settings all four feeds appear, unlike the
        // recreated page below where three are switched off.
        assertEquals("Official news", news.createItems().get(0).getTitle());
        assertEquals("Twitter", news.createItems().get(1).getTitle());
        assertEquals("Facebook", news.createItems().get(2).getTitle());
        assertEquals("Instagram", news.createItems().get(3).getTitle());
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        shadowOf(list).populateItems();
        assertEquals("Gates open at nine", ((TextView) list.getChildAt(0).findViewById(com.bridania.master.AppResources.IdRes.news_title)).getText().toString());
        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // getLongExtra returns the default 0 when the extra is absent or not a long, so this also
        // checks that the id is sent as a long.
        assertEquals(7, detail.getLongExtra("OpenNewsItemById", 0));
    }

    @Test
    public void aNewsItemShowsItsContentInDetail() {
        Festival.row("NewsItems", "NewsId", 7, "Title", "Gates open at nine", "Content", "<p>Come early.</p>", "Date", 1000000);
        // The id is passed as 7L so it is a long extra, the same type the list click sends.
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class,
                new Intent().putExtra("OpenNewsItemById", 7L)).setup().get();
        // The shadow keeps the last data given to loadDataWithBaseURL, so this reads the HTML the
        // detail page built.
        String html = shadowOf((WebView) detail.findViewById(AppResources.IdRes.news_detail_webview)).getLastLoadDataWithBaseURL().data;
        // The HTML doubles as the failure message, so a failing run shows what was loaded.
        assertTrue(html, html.contains("Gates open at nine") && html.contains("Come early."));
    }

    @Test
    public void aRecreatedNewsPageWithOneFeedShowsItOnce() throws Exception {
        // Official news is switched off and the Facebook and Instagram settings are emptied,
        // leaving a single feed; the preferences hold strings, so false is stored as text.
        AppSettings.getPreferences().putString("AP_OFFICIAL_NEWS_ENABLED", "false");
        for (String feed : new String[]{"SP_FACEBOOK_PAGE_NAME", "SP_INSTAGRAM_NAME", "SP_INSTAGRAM_URL"}) {
            AppSettings.getPreferences().putString(feed, "");
        }
        ActivityController<NewsAndSocialTabActivity> news = Robolectric.buildActivity(NewsAndSocialTabActivity.class,
                NewsAndSocialTabActivity.newIntentForTab(RuntimeEnvironment.getApplication(), AppSettings.SocialTab.NEWS)).setup();
        // recreate destroys the activity and builds a new one from saved state, the case where a
        // restored child fragment and a freshly added one could both exist.
        news.recreate();
        Festival.settle();
        NewsFragment page = (NewsFragment) news.get().pagerAdapter.getFragment(0);
        assertEquals(1, page.createItems().size());
        // Exactly one child fragment: two here would mean the feed was added again on top of the
        // one restored after recreation.
        assertEquals(1, page.getChildFragmentManager().getFragments().size());
    }

    @Test
    public void aRecreatedNewsItemIsShownOnce() {
        Festival.row("NewsItems", "NewsId", 7, "Title", "Gates open at nine", "Content", "<p>Come early.</p>", "Date", 1000000);
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class,
                new Intent().putExtra("OpenNewsItemById", 7L)).setup().recreate().get();
        // Counts only fragments placed in content_frame, so other fragments the activity holds do
        // not affect the check; 1 means recreation did not add the detail view twice.
        assertEquals(1, detail.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == AppResources.IdRes.content_frame).count());
    }

    @Test
    public void twitterNewsShowsTheFestivalsTimelineAndRefreshes() throws Exception {
        // TWEETS is static and shared between tests, so it is cleared before use.
        Timeline.TWEETS.clear();
        Timeline.TWEETS.add(new Tweet("countyfair", "Pie contest at noon"));
        Timeline.TWEETS.add(new Tweet("someoneelse", "Not the fair"));
        Fragment twitter = pick(open(AppSettings.SocialTab.NEWS), "Twitter");
        ListView list = (ListView) twitter.getView().findViewById(android.R.id.list);
        // Only the festival's account appears; the someoneelse tweet must be filtered out.
        assertEquals("@countyfair|Pie contest at noon|", texts(list));
        // A newer tweet is inserted at the front, so after a refresh it must lead the list.
        Timeline.TWEETS.add(0, new Tweet("countyfair", "Tractor pull moved"));
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) twitter.getView().findViewById(AppResources.IdRes.swipe_refresh_layout);
        // The refresh listener sits in a private field, so it is read by reflection and called
        // directly; this depends on the support library keeping the name mListener.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertTrue(texts(list).startsWith("@countyfair|Tractor pull moved|"));
        // The refresh indicator must be off once the refresh completes.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void facebookShowsThePagePostsFromTheGraphAndLoadsMore() throws Exception {
        // createTempFile gives the backend an empty file; only its social routes are used here.
        FestBackend backend = FestBackend.start(File.createTempFile("package", ".json"));
        try {
            // Graph requests are sent to the local backend's /graph path.
            GraphRequest.graphUrl = backend.baseUrl() + "/graph";
            // The page returns one post and a next link to page2, a route that is never
            // registered.
            SocialRoutes.GRAPH.put("countyfair/posts", "{\"data\":[{\"id\":\"1\",\"message\":\"Rodeo tonight\","
                    + "\"from\":{\"name\":\"County Fair\"},\"created_time\":\"2024-07-01T10:00:00+0000\"}],"
                    + "\"paging\":{\"next\":\"" + backend.baseUrl() + "/graph/countyfair/page2\"}}");
            AppSettings.getInstance().setScheduleSyncLoggedIn(true);
            // With no access token set yet, the Facebook item shows the connect prompt.
            Fragment connect = pick(open(AppSettings.SocialTab.NEWS), "Facebook");
            assertEquals("Connect with Facebook to see the County Fair page.",
                    ((TextView) connect.getView().findViewById(AppResources.IdRes.connect_TextView)).getText().toString());
            // The skip text holds a ClickableSpan within its first four characters; its onClick is
            // called directly because a click on the TextView itself does not reach a span.
            TextView skip = (TextView) connect.getView().findViewById(AppResources.IdRes.skip_TextView);
            ((android.text.Spanned) skip.getText()).getSpans(0, 4, android.text.style.ClickableSpan.class)[0].onClick(skip);
            // After skipping, the connect layout is gone and the page's web address loads in the
            // WebView instead.
            assertEquals(null, connect.getView().findViewById(AppResources.IdRes.connect_LinearLayout));
            WebView page = (WebView) connect.getView().findViewById(AppResources.IdRes.webview);
            assertEquals("http://www.facebook.com/countyfair", shadowOf(page).getLastLoadedUrl());
            // With a token set, a fresh activity is opened so the Facebook page starts again
            // signed in.
            AccessToken.setCurrentAccessToken(new AccessToken("token", "42"));
            Fragment facebook = pick(open(AppSettings.SocialTab.NEWS), "Facebook");
            ListView list = (ListView) facebook.getView().findViewById(android.R.id.list);
            // Bounded wait of up to 50 settle rounds until the adapter is set, so a failed load
            // ends in the assertion rather than a hang.
            for (int i = 0; i < 50 && list.getAdapter() == null; i++) {
                Festival.settle();
            }
            assertTrue(texts(list), texts(list).contains("Rodeo tonight"));
            // One footer view, which the test expects because the response carried a next link.
            assertEquals(1, list.getFooterViewsCount());
        } finally {
            // The access token is static, so it is cleared even on failure to keep later tests
            // signed out.
            AccessToken.setCurrentAccessToken(null);
            backend.stop();
        }
    }

    @Test
    public void loadMoreAfterAPullToRefreshGoesOnWithThePageAfterTheFirst() throws Exception {
        FestBackend backend = FestBackend.start(File.createTempFile("package", ".json"));
        try {
            GraphRequest.graphUrl = backend.baseUrl() + "/graph";
            // Registers pages 1 to 3: page 1 under countyfair/posts and page n under
            // countyfair/page n, each linking to page n+1; page 3 links to page4, which has no
            // route.
            for (int page = 1; page <= 3; page++) {
                SocialRoutes.GRAPH.put(page == 1 ? "countyfair/posts" : "countyfair/page" + page, "{\"data\":[{\"id\":\"" + page
                        + "\",\"message\":\"Post " + page + "\",\"from\":{\"name\":\"County Fair\"},\"created_time\":\"2024-07-01T10:00:00+0000\"}],"
                        + "\"paging\":{\"next\":\"" + backend.baseUrl() + "/graph/countyfair/page" + (page + 1) + "\"}}");
            }
            AccessToken.setCurrentAccessToken(new AccessToken("token", "42"));
            Fragment facebook = pick(open(AppSettings.SocialTab.NEWS), "Facebook");
            ListView list = (ListView) facebook.getView().findViewById(android.R.id.list);
            for (int i = 0; i < 50 && !texts(list).contains("Post 1"); i++) {
                Festival.settle();
            }
            // With footers, a ListView wraps its adapter so the count includes them, making the
            // last position the load-more footer; clicking its view fetches page 2.
            list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
            for (int i = 0; i < 50 && !texts(list).contains("Post 2"); i++) {
                Festival.settle();
            }
            // Pull to refresh through the private listener of the list's parent, which must be the
            // SwipeRefreshLayout.
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getParent())).onRefresh();
            // Waits for Post 2 to drop out, meaning the refresh reloaded only the first page.
            for (int i = 0; i < 50 && texts(list).contains("Post 2"); i++) {
                Festival.settle();
            }
            // Load more again: the next page must be page 2 after the fresh first page, not page 3
            // from the link held before the refresh.
            list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
            // Waits until either Post 2 or Post 3 appears, so a wrong page also ends the wait and
            // then fails the assertion below.
            for (int i = 0; i < 50 && !texts(list).matches(".*Post [23].*"); i++) {
                Festival.settle();
            }
            // Post 1 with Post 2 passes; Post 3 in place of Post 2 fails.
            assertTrue(texts(list), texts(list).contains("Post 1") && texts(list).contains("Post 2"));
        } finally {
            AccessToken.setCurrentAccessToken(null);
            backend.stop();
        }
    }

    @Test
    public void leavingBeforeTheInstagramPageHasLoadedDoesNotCrash() throws Exception {
        // An empty Instagram name with a URL set makes the Instagram item show a web page; the URL
        // is a local address on port 9.
        AppSettings.getPreferences().putString("SP_INSTAGRAM_NAME", "");
        AppSettings.getPreferences().putString("SP_INSTAGRAM_URL", "http://127.0.0.1:9/countyfair");
        ActivityController<NewsAndSocialTabActivity> news = Robolectric.buildActivity(NewsAndSocialTabActivity.class,
                NewsAndSocialTabActivity.newIntentForTab(RuntimeEnvironment.getApplication(), AppSettings.SocialTab.NEWS)).setup();
        Festival.settle();
        WebView page = (WebView) pick(news.get(), "Instagram").getView().findViewById(AppResources.IdRes.webview);
        // The activity is fully torn down before the page callback fires.
        news.pause().stop().destroy();
        // onPageFinished is called by hand after destroy; the test passes when this does not
        // throw.
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://127.0.0.1:9/countyfair");
    }

    @Test
    public void instagramFetchesNewTokensWhenItsTokenIsStaleAndListsThePhotos() throws Exception {
        FestBackend backend = FestBackend.start(File.createTempFile("package", ".json"));
        try {
            // Both the base URL and the Instagram API URL point at the backend.
            AppSettings.getPreferences().putString("GP_BASE_URL", backend.baseUrl());
            AppSettings.getPreferences().putString("GP_INSTAGRAM_API_URL", backend.baseUrl() + "/instagram/v1/");
            // The stored token is stale while the backend treats only fresh as valid, so the
            // photos can only be listed once a new token is obtained.
            AppSettings.getPreferences().putString("SP_KEYS_INSTAGRAM_TOKEN", "stale");
            SocialRoutes.INSTAGRAM_TOKENS.clear();
            SocialRoutes.INSTAGRAM_TOKENS.add("fresh");
            SocialRoutes.instagramValidToken = "fresh";
            // One photo for users/1 with a caption, 5 likes and 2 comments.
            SocialRoutes.INSTAGRAM.put("users/1", "{\"data\":[{\"created_time\":\"1000000\",\"link\":\"http://127.0.0.1/p/1\",\"id\":\"1\","
                    + "\"caption\":{\"text\":\"Blue ribbon goat\"},\"images\":{\"standard_resolution\":{\"url\":\"http://127.0.0.1/1.jpg\"}},"
                    + "\"user\":{\"username\":\"countyfair\",\"profile_picture\":\"http://127.0.0.1/me.jpg\"},"
                    + "\"comments\":{\"count\":2},\"likes\":{\"count\":5}}]}");
            Fragment instagram = pick(open(AppSettings.SocialTab.NEWS), "Instagram");
            ListView list = (ListView) instagram.getView().findViewById(android.R.id.list);
            for (int i = 0; i < 50 && list.getAdapter() == null; i++) {
                Festival.settle();
            }
            String texts = texts(list);
            // The like count is expected to be shown as the text "5 likes".
            assertTrue(texts, texts.contains("Blue ribbon goat") && texts.contains("5 likes"));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void socialSearchesTheHashtagAndShowsTheInstagramPage() throws Exception {
        // Reset the shared static timeline before seeding it.
        Timeline.TWEETS.clear();
        Timeline.TWEETS.add(new Tweet("visitor", "Best corn dog #countyfair"));
        Timeline.TWEETS.add(new Tweet("visitor", "Off topic"));
        // As in the crash test, an empty name with a URL makes Instagram a web page.
        AppSettings.getPreferences().putString("SP_INSTAGRAM_NAME", "");
        AppSettings.getPreferences().putString("SP_INSTAGRAM_URL", "http://127.0.0.1:9/countyfair");
        NewsAndSocialTabActivity activity = open(AppSettings.SocialTab.SOCIAL);
        // The SOCIAL intent selects the second page, index 1.
        assertEquals(1, activity.pager.getCurrentItem());
        Fragment twitter = pick(activity, "Twitter");
        // The Social Twitter feed is a hashtag search, so only the tweet containing #countyfair is
        // listed.
        assertEquals("@visitor|Best corn dog #countyfair|", texts((ListView) twitter.getView().findViewById(android.R.id.list)));
        Fragment instagram = pick(activity, "Instagram");
        WebView page = (WebView) instagram.getView().findViewById(AppResources.IdRes.webview);
        assertEquals("http://127.0.0.1:9/countyfair", shadowOf(page).getLastLoadedUrl());
        // The WebView must be visible, not only loaded.
        assertEquals(android.view.View.VISIBLE, page.getVisibility());
    }
}
