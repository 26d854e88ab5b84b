/*
 * Checks the multi-level map flow. Two map configurations are imported and the building list is
 * opened. Tapping its second row must start the level activity with the PNG map type and both
 * configuration ids. That started intent then builds the level tab activity. It should show one
 * navigation item per level and start on the first level. After switching to level 2 and back, the
 * content frame must again show level 1's fragment.
 */
package com.bridania.master.map.multilevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.bridania.backend.FestBackend;
import com.bridania.master.AppResources;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.MapTabActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The multi-level map list from raw map_titles: picking a building opens one map tab per level of the package's maps. */
@RunWith(RobolectricTestRunner.class)
public class MultiLevelMapActivityTest {

    @Test
    public void pickingAnEntryOpensATabPerLevelAndEachLevelShowsAgainWhenPicked() throws Exception {
        FestBackend backend = MapTabActivityTest.importMaps("{'MapConfiguration':[{'MapConfigurationId':1,'AppId':1,'MapTypeId':5,'Title':'Hall level 1'},"
                + "{'MapConfigurationId':2,'AppId':1,'MapTypeId':5,'Title':'Hall level 2'}]}");
        try {
            // The list rows come from the raw map_titles resource, not from the imported
            // configurations.
            MultiLevelMapActivity activity = Robolectric.buildActivity(MultiLevelMapActivity.class).setup().get();
            ListView list = (ListView) activity.findViewById(android.R.id.list);
            // populateItems makes the shadow list create its row views so items can be read and
            // clicked.
            shadowOf(list).populateItems();
            // Position 1, not 0, holds the Exhibit Halls entry.
            assertEquals("Exhibit Halls", list.getItemAtPosition(1));
            shadowOf(list).performItemClick(1);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals("PNG", next.getStringExtra("MAP_TYPE"));
            // The ids are the MapConfigurationId values 1 and 2 imported above, in that order.
            assertArrayEquals(new int[]{1, 2}, next.getIntArrayExtra("MAP_IDS"));

            // No level has the start tab ("propark"): the first level shows.
            MultiLevelMapTabActivity levels = Robolectric.buildActivity(MultiLevelMapTabActivity.class, next).setup().get();
            // One navigation item per id passed in MAP_IDS.
            assertEquals(2, levels.getSupportActionBar().getNavigationItemCount());
            assertEquals("Hall level 1", levels.currentTab.title);
            // Selecting level 2 and then level 1 again, idling after each, checks that a level
            // already shown can be brought back.
            for (int level : new int[]{1, 0}) {
                levels.getSupportActionBar().setSelectedNavigationItem(level);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The fragment's map_configuration argument tells which level it shows, and isVisible
            // confirms it is attached and not hidden.
            Fragment shown = levels.getSupportFragmentManager().findFragmentById(AppResources.IdRes.content_frame);
            assertEquals("Hall level 1", ((MapConfiguration) shown.getArguments().getParcelable("map_configuration")).title);
            assertTrue(shown.isVisible());
        } finally {
            backend.stop();
        }
    }
}
