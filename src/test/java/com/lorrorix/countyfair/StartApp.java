/*
 * start seeds the backend and the outside services, then walks the app: launch resolves and shows
 * the launcher, follow shows every activity started after it, and tap and pick act on a screen and
 * return the activity that comes next, so calls nest from the inside out. Every shown screen goes
 * through report, which idles the looper, prints its visible text and saves a PNG numbered by the
 * screens counter. Intents with no component, such as shares, are printed rather than shown.
 */
package com.lorrorix.countyfair;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridania.backend.FestBackend;
import com.bridania.backend.RadioRoutes;
import com.bridania.backend.SocialRoutes;
import com.bridania.master.AppResources;
import com.bridania.master.Views;
import com.bridania.master.settings.AppSettings;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.Timeline;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * The start command (README): starts the app as Android does. The stand-in backend serves the
 * sample package, the launcher comes from the manifest's MAIN/LAUNCHER intent, every started
 * activity is followed, and each screen is printed and saved under target/screens. Onboarding is
 * answered with its own buttons (Next, Save); then the launcher is started a second time, and the
 * drawer's Radio, Watch and listen, News and an artist's Share and SoundCloud are followed as a user taps them.
 * The outside services the stand-ins serve get their settings and data from sample-services.json.
 * Run: mvn -B -q test -Dtest=StartApp (its name keeps it out of the default test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Counts reported screens; it numbers the printed headers and the PNG file names.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        FestBackend backend = FestBackend.start(new File("stubs/com/bridania/backend/sample-package.json"));
        try {
            serve(backend, new File("stubs/com/bridania/backend/sample-services.json"));
            // follow shows whatever the launcher starts on its first run, the onboarding screen.
            Activity onboarding = follow(launch());
            onboarding.findViewById(AppResources.IdRes.push_tag_next_btn).performClick();
            onboarding.findViewById(AppResources.IdRes.social_save_btn).performClick();
            // Shows what Save started before the launcher is used again.
            follow(onboarding);
            Activity home = follow(launch());
            // The inner tap opens Radio from the home screen and returns it; the outer tap presses
            // the play button on that screen.
            tap(tap(home, "Radio"), AppResources.IdRes.radio_play_btn);
            tap(tap(home, "Watch and listen"), "Listen");
            // Each pick changes the News screen's spinner and returns the same screen, so the
            // three feeds are shown in turn.
            pick(pick(pick(tap(home, "News"), "Twitter"), "Facebook"), "Instagram");
            Activity artist = tap(tap(tap(tap(home, "Artists"), "The Haybale Ramblers"), "Share"), R.id.profile_share_email);
            report(tap(tap(artist, "About"), R.id.artist_detail_about_soundcloud_container));
        } finally {
            backend.stop();
        }
    }

    /** Points the settings at the stand-in and gives the stand-ins the sample services' data. */
    private static void serve(FestBackend backend, File file) throws Exception {
        // Every "{backend}" in the file is replaced with the server's base URL before parsing, so
        // sample URLs point at it.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8").replace("{backend}", backend.baseUrl()));
        each(data.getJSONObject("Settings"), (key, value) -> AppSettings.getPreferences().putString(key, (String) value));
        each(data.getJSONObject("SoundCloud"), (key, value) -> RadioRoutes.tracks.put(key, (JSONArray) value));
        each(data.getJSONObject("Graph"), (key, value) -> SocialRoutes.GRAPH.put(key, value.toString()));
        each(data.getJSONObject("Instagram"), (key, value) -> SocialRoutes.INSTAGRAM.put(key, value.toString()));
        JSONArray titles = data.getJSONArray("StreamTitles"), song = data.getJSONArray("NowPlaying"), tweets = data.getJSONArray("Tweets");
        for (int i = 0; i < titles.length(); i++) {
            RadioRoutes.streamTitles.add(titles.getString(i));
        }
        // Only the first three NowPlaying entries are used; fewer than three makes getString throw
        // JSONException.
        RadioRoutes.nowPlaying = new String[] {song.getString(0), song.getString(1), song.getString(2)};
        for (int i = 0; i < tweets.length(); i++) {
            Timeline.TWEETS.add(new Tweet(tweets.getJSONObject(i).getString("screen_name"), tweets.getJSONObject(i).getString("text")));
        }
        // The first token is both accepted by the Instagram route and set as its valid token.
        SocialRoutes.INSTAGRAM_TOKENS.add(SocialRoutes.instagramValidToken = data.getJSONArray("InstagramTokens").getString(0));
        // Graph requests go to the backend's /graph path.
        GraphRequest.graphUrl = backend.baseUrl() + "/graph";
        // The run logs the sample Facebook user in, so News shows the page's posts (logged out, it shows the page's web view).
        AccessToken.setCurrentAccessToken(new AccessToken(data.getJSONObject("FacebookUser").getString("token"), data.getJSONObject("FacebookUser").getString("id")));
    }

    /**
     * Hands each key of the object and its raw value to put; the casts in serve's lambdas throw if
     * a value has another JSON type.
     */
    private static void each(JSONObject object, BiConsumer<String, Object> put) throws Exception {
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            put.accept(key, object.get(key));
        }
    }

    /** Taps the view with this text or id as a finger would, then follows what starts (a screen that stays is shown again). */
    private Activity tap(Activity activity, Object target) throws Exception {
        // target is either an Integer view id, compared with the boxed getId(), or the exact text
        // of a TextView.
        View view = Views.find(activity.getWindow().getDecorView(), v -> target.equals(v.getId()) || v instanceof TextView && target.equals(((TextView) v).getText().toString()));
        // Walks up from the match to the nearest clickable view or row of a list, so tapping a
        // label clicks its button or row.
        while (!(view.getParent() instanceof AdapterView) && !view.isClickable()) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            // A list row is clicked through the AdapterView with its position and item id, so the
            // list's item listener runs.
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        Activity next = follow(activity);
        // When nothing new starts, the same screen is reported again to show how the tap changed
        // it.
        return next == activity ? report(activity) : next;
    }

    /** Picks the item with this text in the screen's top-bar spinner and shows the screen again. */
    private Activity pick(Activity activity, String item) throws Exception {
        Spinner spinner = (Spinner) Views.find(activity.getWindow().getDecorView(), v -> v instanceof Spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Each item is rendered with no recycled view to read its text; the loop does not
            // stop, so the last matching item is the one selected.
            if (Views.find(spinner.getAdapter().getView(i, null, spinner), v -> v instanceof TextView && item.equals(((TextView) v).getText().toString())) != null) {
                spinner.setSelection(i);
            }
        }
        return report(follow(activity));
    }

    private Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first activity answering MAIN/LAUNCHER for this package is the one started.
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
        return show(main);
    }

    /** Follows the activities started from here on, until none is started for two seconds. */
    private Activity follow(Activity current) throws Exception {
        // Each round idles the looper and sleeps 10 ms, so 200 rounds without a new activity is
        // about two seconds; starting one resets quiet to 0 and the wait begins again.
        for (int quiet = 0; quiet < 200; quiet++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An intent without a component targets no known class here, such as a share, so its
            // action and EXTRA_TEXT are printed instead of shown.
            if (next != null && next.getComponent() == null) {
                System.out.println("== Sent " + next.getAction() + ": " + next.getStringExtra(Intent.EXTRA_TEXT));
            } else if (next != null) {
                current = show(next);
                quiet = 0;
            }
            Thread.sleep(10);
        }
        return current;
    }

    private Activity show(Intent intent) {
        Class<? extends Activity> type;
        try {
            // The started class is loaded by name and must be an Activity.
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Every followed intent builds a new activity, set up and made visible before it is
        // reported.
        return report(Robolectric.buildActivity(type, intent).setup().visible().get());
    }

    private Activity report(Activity activity) {
        Class<? extends Activity> type = activity.getClass();
        // Idling first lets pending layout and posted work finish before the text is printed and
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();
        screens++;
        System.out.println("== Screen " + screens + ": " + type.getName() + " \"" + activity.getTitle() + "\"");
        View root = activity.getWindow().getDecorView();
        print(root);
        try {
            new File("target/screens").mkdirs();
            // The bitmap is at least 320 by 470, so a root that was never laid out still has a
            // size to draw into.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 320), Math.max(root.getHeight(), 470), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The third screen, if it were LandingActivity, is saved as 03-LandingActivity.png.
            File png = new File("target/screens", String.format("%02d-%s.png", screens, type.getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   saved " + png);
        } catch (Exception e) {
            // Drawing or saving failures are printed, and the run goes on.
            System.out.println("   (no PNG: " + e + ")");
        }
        return activity;
    }

    private static void print(View view) {
        // A view that is not shown is skipped along with all its children.
        if (!view.isShown()) {
            return;
        }
        // Only non-empty texts are printed, each on its own line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
