/*
 * Tests the Types tab across three LineupTabActivity instances and one EventTypeListActivity, with
 * the picked day as the state they share. First a day is picked on the When tab, then the Types
 * tab is opened. The picked day must carry into the type page's spinner and must still be selected
 * when the When tab is opened again. The fixture gains two types, two schedule days and three
 * events, so the list can show which types have events.
 */
package com.bridania.master.lineup.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.lineup.Festival;
import com.bridania.master.lineup.LineupTabActivity;
import com.bridania.master.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The lineup's Types tab, when the settings show it: the types that have events, by name; a tap
 * opens that type's events on the day the When tab was left on.
 */
@RunWith(RobolectricTestRunner.class)
public class EventTypesFragmentTest {

    @Test
    public void listsTypesWithEventsAndOpensOne() throws Exception {
        Festival.write();
        Festival.row("EventTypes", "EventTypeId", 6, "EventTypeName", "Crafts", "SortOrder", 2);
        // Type 7 has no events, so it must not appear in the list.
        Festival.row("EventTypes", "EventTypeId", 7, "EventTypeName", "Empty", "SortOrder", 3);
        Festival.row("Events", "EventId", 103, "ArtistId", 3, "StageId", 11, "EventTypeId", 6, "EventTitle", "Quilting", "StartTime", 1090000);
        // Event 103 starts at 1090000, inside Sat's range 1086400..1172799, and event 105 starts
        // at 1176000, inside Sun's range from 1172800, so Crafts has events on both days.
        Festival.row("ScheduleDays", "ScheduleDayId", 2, "DayName", "Sat", "StartTime", 1086400, "EndTime", 1172799);
        Festival.row("ScheduleDays", "ScheduleDayId", 3, "DayName", "Sun", "StartTime", 1172800, "EndTime", 1259199);
        Festival.row("Events", "EventId", 105, "ArtistId", 3, "StageId", 11, "EventTypeId", 6, "EventTitle", "Weaving", "StartTime", 1176000);
        Festival.row("Events", "EventId", 104, "ArtistId", 1, "StageId", 10, "EventTypeId", 5, "EventTitle", "Zebras again", "StartTime", 1090000);
        // The setting is stored before any activity is built, because the Types tab appears only
        // when the settings ask for it.
        AppSettings.getPreferences().putString("AP_SHOW_TYPES", "true");
        // Sat picked in When: the Crafts page's spinner holds Sat and Sun
        LineupTabActivity when = Robolectric.buildActivity(LineupTabActivity.class, LineupTabActivity.createIntentForTab(
                RuntimeEnvironment.getApplication(), AppSettings.LineupTab.WHEN)).setup().get();
        Festival.settle();
        ((Spinner) when.findViewById(AppResources.IdRes.when_spinner)).setSelection(1);
        // Settling lets the When selection take effect before the next activity is built, since
        // the day has to carry across activities.
        Festival.settle();
        LineupTabActivity activity = Robolectric.buildActivity(LineupTabActivity.class, LineupTabActivity.createIntentForTab(
                RuntimeEnvironment.getApplication(), AppSettings.LineupTab.TYPES)).setup().get();
        Festival.settle();
        ListView list = null;
        // Fragments are matched by type, not by index. If no EventTypesFragment is found, list
        // stays null and populateItems fails.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EventTypesFragment) {
                list = ((EventTypesFragment) fragment).getListView();
            }
        }
        // populateItems has Robolectric create the adapter's rows as child views, so getChildAt
        // can read them.
        shadowOf(list).populateItems();
        // Two rows, because type 7 has no events and is left out.
        assertEquals(2, list.getChildCount());
        // Rows are ordered by name, so Crafts comes before Music.
        assertEquals("Crafts", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Music", ((TextView) list.getChildAt(1)).getText().toString());

        shadowOf(list).performItemClick(0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventTypeListActivity.class.getName(), started.getComponent().getClassName());
        // The type id travels as a long under extra_event_type_id, and 6 is Crafts.
        assertEquals(6L, started.getLongExtra("extra_event_type_id", -1));
        EventTypeListActivity crafts = Robolectric.buildActivity(EventTypeListActivity.class, started).setup().get();
        Festival.settle();
        // The text of the spinner's selected view shows the day carried over from the When tab.
        assertEquals("Sat", ((TextView) ((Spinner) crafts.findViewById(AppResources.IdRes.when_spinner)).getSelectedView()).getText().toString());
        when = Robolectric.buildActivity(LineupTabActivity.class, LineupTabActivity.createIntentForTab(
                RuntimeEnvironment.getApplication(), AppSettings.LineupTab.WHEN)).setup().get();
        Festival.settle();
        // A freshly built When tab still has position 1 selected, so opening the type page did not
        // overwrite the stored day.
        assertEquals(1, ((Spinner) when.findViewById(AppResources.IdRes.when_spinner)).getSelectedItemPosition());
    }
}
