/*
 * Drives the app from a local backend serving the sample package through to the landing screen,
 * then checks the drawer end to end. The header must show the festival name and dates, and each
 * drawer entry's click must start the screen or intent action listed for it, with the expected
 * string extras. The splash screen has to finish its import before the landing screen is built
 * from the intent it started. The weather screen opened from the drawer is then checked for the
 * page it loads, and finally the landing screen is laid out and drawn again.
 */
package com.bridania.master;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bridania.backend.FestBackend;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.weather.WeatherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

    /** Drawer entry -> the screen (or intent action) its handler opens[, extra key -> value]... */
    private static final String[][] OPENS = {
            {"Home", "com.bridania.master.LandingActivity"},
            {"Lineup", "com.lorrorix.countyfair.LorrorixLineupTabActivity"},
            {"Lineup without filter", "com.bridania.master.lineup.LineupTabActivity"},
            {"Single lineup", "com.bridania.master.lineup.lineup.LineupActivity"},
            {"My schedule", "com.bridania.master.lineup.schedule.MyScheduleActivity"},
            {"My events", "com.lorrorix.countyfair.MyScheduleActivity"},
            {"Partners", "com.bridania.master.lineup.partner.PartnersActivity"},
            {"Topics", "com.bridania.master.lineup.tagging.SecondaryTagActivity"},
            {"Map", "com.bridania.master.map.MapTabActivity"},
            {"Multi-level maps", "com.bridania.master.map.multilevel.MultiLevelMapActivity"},
            {"Food", "com.bridania.master.retail.ConfigurableRetailTabActivity"},
            {"Retail", "com.bridania.master.retail.ConfigurableRetailTabActivity"},
            {"Fair food", "com.lorrorix.countyfair.FoodRetailActivity"},
            {"Fair vendors", "com.lorrorix.countyfair.VendorsRetailActivity"},
            {"Entertainment", "com.lorrorix.countyfair.EntertainmentRetailActivity"},
            {"News", "com.bridania.master.social.NewsAndSocialTabActivity"},
            {"FAQ", "com.bridania.master.social.faq.FaqActivity"},
            {"Trivia", "com.bridania.master.trivia.TriviaActivity"},
            {"Video", "com.bridania.master.web.DualViewWebActivity", "webview_url_1", "https://www.example.com/live",
                    "webview_url_2", "https://www.example.com/videos"},
            {"Web", "com.bridania.master.web.DualViewWebActivity", "webview_url_1", "https://www.example.com/info",
                    "webview_url_2", "https://www.example.com/directions"},
            {"Tickets", "com.bridania.master.web.WebActivity", "webview_url", "https://www.example.com/tickets"},
            {"Camera", "com.bridania.master.camera.CameraActivity"},
            {"Photo bingo", "com.bridania.master.photobingo.PhotoBingoActivity"},
            {"Weather", "com.bridania.master.weather.WeatherActivity"},
            {"Discover", "com.bridania.master.discover.DiscoverMultiActivity"},
            {"Tour", "com.bridania.master.promoter.AppListActivity"},
            {"Features", "com.bridania.master.demo.BridaniaFeaturesActivity"},
            {"Wristband", "com.bridania.master.wristband.WristbandActivity"},
            {"Activate wristband", "com.bridania.master.wristband.WristbandActivationActivity"},
            {"Contest", "com.bridania.master.contest.ContestActivity"},
            {"My account", "com.bridania.master.appetize.AppetizeActivity"},
            {"Radio", "com.bridania.master.soundcloud.SoundcloudActivity"},
            {"Watch and listen", "com.bridania.master.radio.WatchAndListenTabActivity"},
            {"Festival site", "com.bridania.master.web.WebActivity"},
            {"Browser", Intent.ACTION_VIEW},
            {"Coming soon", "com.bridania.master.general.NothingHereYetActivity"},
            {"Settings", "com.bridania.master.settings.SettingsActivity"},
            {"Close menu", null},
    };

    @Test
    public void drawerShowsTheFestivalAndEveryEntryOpensItsScreen() throws Exception {
        // The backend serves the sample package file, and the base URL setting points the app's
        // requests at it before any screen starts.
        FestBackend backend = FestBackend.start(new File("stubs/com/bridania/backend/sample-package.json"));
        AppSettings.getPreferences().putString("GP_BASE_URL", backend.baseUrl());
        // With onboarding marked done, the splash routes to the landing screen instead of
        // onboarding.
        AppSettings.getInstance().setOnboardingComplete(true);
        SplashAppActivity splash = Robolectric.buildActivity(SplashAppActivity.class).setup().get();
        // Polls for at most 500 rounds of 10 ms, about five seconds. Each round runs the main
        // looper so the import's posted results are handled, and the loop stops as soon as the
        // splash finishes.
        for (int i = 0; i < 500 && !splash.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Stopped once the splash has finished, so the rest of the test runs without it.
        backend.stop();
        // The landing screen is built from the very intent the splash started, so any extras the
        // splash added reach it.
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class, home).setup().visible().get();
        // The header name must equal the app's festival-name string resource.
        assertEquals(landing.getString(R.string.GP_FESTIVAL_NAME),
                ((TextView) landing.findViewById(AppResources.IdRes.main_menu_city_name_txt)).getText().toString());
        assertEquals("August 7 - 16, 2026", ((TextView) landing.findViewById(AppResources.IdRes.main_menu_date)).getText().toString());

        DrawerLayout drawer = landing.findViewById(AppResources.IdRes.drawer_layout);
        // Walks a fixed path to the menu: the drawer's second child, that view's first child, then
        // its third child, whose children are the entries. Any change to that nesting breaks this
        // line.
        ViewGroup menu = (ViewGroup) ((ViewGroup) ((ViewGroup) drawer.getChildAt(1)).getChildAt(0)).getChildAt(2);
        // Entries are keyed by their label, so two entries with the same label would leave only
        // the later one in the map.
        Map<String, View> entries = new HashMap<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            View entry = menu.getChildAt(i);
            entries.put(((TextView) entry).getText().toString(), entry);
        }
        for (String[] open : OPENS) {
            // Cleared before each click so the intent read next comes from this click, or is null
            // when the click started nothing, as expected for Close menu.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            entries.get(open[0]).performClick();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An explicit intent yields its component's class name, and any other intent yields
            // its action: for Browser that is ACTION_VIEW, and for Close menu the value is null.
            String target = started == null ? null : started.getComponent() != null ? started.getComponent().getClassName() : started.getAction();
            // The entry label is the failure message, so a mismatch names the entry that opened
            // the wrong thing.
            assertEquals(open[0], open[1], target);
            // Extras follow the target as key and value pairs: for Video, indexes 2 and 3 give
            // webview_url_1 and its value, and 4 and 5 give webview_url_2 and its value.
            for (int k = 2; k < open.length; k += 2) {
                assertEquals(open[0], open[k + 1], started.getStringExtra(open[k]));
            }
        }
        // This time the weather screen is actually built, from the intent the Weather entry
        // produced, to check the page its web view loads.
        entries.get("Weather").performClick();
        WebView weather = Robolectric.buildActivity(WeatherActivity.class, shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()).setup().get().findViewById(AppResources.IdRes.default_webview);
        assertEquals("http://short.example/weather", shadowOf(weather).getLastLoadedUrl());
        // The landing screen has started others (and closed its drawers): it lays out and draws again.
        landing.getWindow().getDecorView().requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        // Draws into a 320 by 470 bitmap; nothing is asserted afterwards, so the test only
        // requires that layout and drawing complete without throwing.
        landing.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
    }
}
