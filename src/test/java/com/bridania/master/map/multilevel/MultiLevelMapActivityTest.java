package com.bridania.master.map.multilevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.bridania.backend.FestBackend;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.settings.AppSettings3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The multi-level map list from raw map_titles: picking a building opens one map tab per level. */
@RunWith(RobolectricTestRunner.class)
public class MultiLevelMapActivityTest {

    @Test
    public void pickingAnEntryOpensATabPerLevel() throws Exception {
        FestBackend backend = FestBackend.start(File.createTempFile("package", ".json"));
        try {
            AppSettings.getPreferences().putString("AP_MAP_UPDATE_URL", backend.baseUrl() + "/festapp/");
            addLevel(1, "Hall level 1");
            addLevel(2, "Hall level 2");

            MultiLevelMapActivity activity = Robolectric.buildActivity(MultiLevelMapActivity.class).setup().get();
            ListView list = (ListView) activity.findViewById(android.R.id.list);
            shadowOf(list).populateItems();
            assertEquals("Exhibit Halls", list.getItemAtPosition(1));
            shadowOf(list).performItemClick(1);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals("PNG", next.getStringExtra("MAP_TYPE"));
            assertArrayEquals(new int[]{1, 2}, next.getIntArrayExtra("MAP_IDS"));

            // Robolectric's spinner reports a selection of -1 (no such tab) as an item; Android does not.
            next.putExtra("initial_tab", "simple_fest");
            MultiLevelMapTabActivity levels = Robolectric.buildActivity(MultiLevelMapTabActivity.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, levels.getSupportActionBar().getNavigationItemCount());
        } finally {
            backend.stop();
        }
    }

    private static void addLevel(long id, String title) {
        ContentValues v = new ContentValues();
        v.put("MapConfigurationId", id);
        v.put("AppId", AppSettings3.getInstance().getAppId());
        v.put("MapTypeId", MapConfiguration.MapType.SimpleFest.value);
        v.put("Title", title);
        v.put("Name", "hall" + id);
        DatabaseManager.getAppDatabase().insert("MapConfiguration", v);
    }
}
