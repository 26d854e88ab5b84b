/*
 * Each test starts from the screen class named in LineupTabActivity.createIntent, built after the
 * sample festival is written, with background loads settled. tab finds a live fragment by its
 * class. rows turns a ListFragment's adapter into names, with header rows as bracketed text, and
 * names removes those headers. Settings are written to AppSettings preferences before the screen
 * they affect is built; the time-zone test restores the default zone in a finally block.
 */
package com.bridania.master.lineup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.Views;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.lineup.LineupFragment;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.lineup.whenwhere.WhenFragment;
import com.bridania.master.lineup.whenwhere.WhereFragment;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.view.FestButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * The lineup tabs as the drawer opens them: Lineup (A to Z, search), When, Where, and the search
 * suggestion that opens an artist.
 */
@RunWith(RobolectricTestRunner.class)
public class LineupTabsTest {

    /**
     * Kept so a later intent can be delivered to this same activity through newIntent.
     */
    private ActivityController<? extends Activity> controller;
    private FragmentActivity activity;

    @Before
    @SuppressWarnings("unchecked")
    public void openLineup() throws Exception {
        Festival.write();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = LineupTabActivity.createIntent(context);
        // The intent names its own target class, which may differ from LineupTabActivity, so that
        // class is built.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(screen, intent).setup();
        activity = (FragmentActivity) controller.get();
        Festival.settle();
    }

    /**
     * Returns the first fragment of the type among those the support manager holds, and fails with
     * the type's name if none is attached yet.
     */
    private <T extends Fragment> T tab(Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Item rows as their names, header rows as their text. */
    private static List<String> rows(ListFragment fragment) {
        ListAdapter adapter = fragment.getListAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Artist) {
                rows.add(((Artist) item).getName());
            } else if (item instanceof Event) {
                rows.add(((Event) item).getName());
            } else if (item == null) {
                rows.add("[" + ((TextView) adapter.getView(i, null, fragment.getListView())).getText() + "]");
            }
        }
        return rows;
    }

    @Test
    public void lineupListsArtistsFromAToZAndSearchFiltersThem() throws Exception {
        LineupFragment lineup = tab(LineupFragment.class);
        // Headers group by first letter: lowercase "bo duo" falls under B, and "The Zebras" is
        // filed under Z.
        assertEquals(Arrays.asList("[A]", "Ada Band", "[B]", "bo duo", "[Z]", "The Zebras"), rows(lineup));

        ((SearchView) lineup.getView().findViewById(AppResources.IdRes.search_view)).setQuery("zeb", false);
        // Only one artist matches "zeb", so only its letter header remains.
        assertEquals(Arrays.asList("[Z]", "The Zebras"), rows(lineup));
    }

    @Test
    public void whenListsEventsByTimeAndWhereOpensAStage() throws Exception {
        List<String> when = rows(tab(WhenFragment.class));
        // Ordered by start time, 1003600, 1007200 and 1010800, so Bo live appears here although it
        // has no schedule item.
        assertEquals(Arrays.asList("Ada live", "Bo live", "Zebras live"), names(when));

        ((PagerActivity) activity).selectPage(2);
        // The Where page loads its stages in the background, so the test settles before reading
        // it.
        Festival.settle();
        WhereFragment where = tab(WhereFragment.class);
        ListAdapter stages = where.getListAdapter();
        // Position 1 is Barn because stages follow StageOrder (Main Stage 1, Barn 2).
        View barn = stages.getView(1, null, where.getListView());
        assertEquals("Barn", ((TextView) barn.findViewById(AppResources.IdRes.times_and_stages_stage_name)).getText().toString());
        barn.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StageActivity.class.getName(), started.getComponent().getClassName());
        // The stage id travels as a long extra; -1 would mean it was missing.
        assertEquals(11L, started.getLongExtra("StageId", -1));
    }

    /** As the system search does: the manifest's searchable screen, its suggestions, the picked one sent to it on top. */
    @Test
    public void aPickedSuggestionOpensThatArtist() throws Exception {
        // Keeps the searchable entry whose class is the current screen; if none matches,
        // searchable stays null.
        ActivityInfo searchable = null;
        for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_SEARCH)
                .setPackage(activity.getPackageName()), PackageManager.GET_META_DATA)) {
            searchable = info.activityInfo.name.equals(activity.getClass().getName()) ? info.activityInfo : searchable;
        }
        // singleTop makes a picked suggestion reach the open screen as a new intent instead of
        // starting another copy.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, searchable.launchMode);
        // The searchable metadata points to the XML that holds the suggestion authority and the
        // intent action.
        XmlResourceParser xml = activity.getResources().getXml(searchable.metaData.getInt("android.app.searchable"));
        // Skips the prolog to the first start tag, the searchable element whose attributes are
        // read below.
        while (xml.next() != XmlPullParser.START_TAG) {
        }
        String android = "http://schemas.android.com/apk/res/android";
        Cursor suggestions = activity.getContentResolver().query(Uri.parse("content://" + xml.getAttributeValue(android, "searchSuggestAuthority")
                + "/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/ada"), null, null, null, null);
        suggestions.moveToFirst();
        assertEquals("Ada Band", suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        // The suggestion carries the artist's id as its intent data; below it becomes the data of
        // the picked intent.
        String artistId = suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA));

        // newIntent delivers the picked suggestion to the existing activity, as singleTop would.
        controller.newIntent(new Intent(xml.getAttributeValue(android, "searchSuggestIntentAction")).setData(Uri.parse(artistId))
                .setClassName(activity, searchable.name));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArtistDetailActivity.class.getName(), started.getComponent().getClassName());
        // Id 2 is Ada Band in the sample festival.
        assertEquals(2L, started.getLongExtra("OPEN_ARTIST_BY_ID", -1));
    }

    /** The drawer's "Lineup without filter", then its "My schedule tab", with no Where tab and a Types tab. */
    @Test
    public void theDrawerOpensTheMyScheduleTab() throws Exception {
        // Both flags are stored as the string "true" and must be set before the tab screen below
        // is built.
        AppSettings.getPreferences().putString("AP_REMOVE_WHERE", "true");
        AppSettings.getPreferences().putString("AP_SHOW_TYPES", "true");
        // Views.find returns the FestButton with this label; tapping it starts the tab screen,
        // whose intent is captured below.
        Views.find(activity.getWindow().getDecorView(), v -> v instanceof FestButton && "Lineup without filter".equals(((FestButton) v).getText().toString())).performClick();
        // The started intent is built into a real LineupTabActivity so the flags above apply.
        Activity tabs = Robolectric.buildActivity(LineupTabActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Festival.settle();

        Views.find(tabs.getWindow().getDecorView(), v -> v instanceof FestButton && "My schedule tab".equals(((FestButton) v).getText().toString())).performClick();
        ViewPager pager = (ViewPager) tabs.findViewById(AppResources.IdRes.pager);
        // The tab button must leave the pager on the page titled "My Schedule".
        assertEquals("My Schedule", pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());
    }

    /** On a device outside the festival's zone, When opens on the festival day that is on now. */
    @Test
    public void whenOpensOnTodayOutsideTheFestivalZone() throws Exception {
        // Saves the JVM default zone; the finally block restores it so later tests run in it
        // again.
        TimeZone device = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            // System time in epoch seconds, the unit the ScheduleDays and Events rows use.
            long now = System.currentTimeMillis() / 1000;
            // "Today" spans an hour on each side of now; "Tomorrow" starts one second after it
            // ends, so now lies in "Today" alone.
            Festival.row("ScheduleDays", "ScheduleDayId", 2, "DayName", "Today", "StartTime", now - 3600, "EndTime", now + 3600);
            Festival.row("ScheduleDays", "ScheduleDayId", 3, "DayName", "Tomorrow", "StartTime", now + 3601, "EndTime", now + 90000);
            Festival.row("Events", "EventId", 110, "ArtistId", 2, "StageId", 10, "EventTypeId", 5, "EventTitle", "Ada now", "StartTime", now);
            Festival.row("Events", "EventId", 111, "ArtistId", 2, "StageId", 10, "EventTypeId", 5, "EventTitle", "Ada later", "StartTime", now + 7200);
            AppSettings.getPreferences().putString("AP_TIMES_SHOW_TODAY", "true");
            Intent intent = LineupTabActivity.createIntentForTab(RuntimeEnvironment.getApplication(), AppSettings.LineupTab.WHEN);
            // Built as the same class as the main screen, with the intent that opens the When tab.
            Activity when = Robolectric.buildActivity(activity.getClass(), intent).setup().get();
            Festival.settle();
            Spinner days = (Spinner) when.findViewById(AppResources.IdRes.when_spinner);
            // With AP_TIMES_SHOW_TODAY set, the day spinner must pick the day that contains now,
            // even in a zone other than the device's.
            assertEquals("Today", ((TextView) days.getSelectedView()).getText().toString());
        } finally {
            TimeZone.setDefault(device);
        }
    }

    /**
     * Keeps only item rows by dropping the bracketed headers that rows produces.
     */
    private static List<String> names(List<String> rows) {
        List<String> names = new ArrayList<>();
        for (String row : rows) {
            if (!row.startsWith("[")) {
                names.add(row);
            }
        }
        return names;
    }
}
