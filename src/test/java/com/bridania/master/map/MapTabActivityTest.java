package com.bridania.master.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.bridania.master.database.DatabaseManager;
import com.bridania.master.map.pro.fest.ProFestMapFragment;
import com.bridania.master.tabs.TabModel;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The map screen as the drawer opens it: one tab per map configuration, the festival map's pins read back from the map. */
@RunWith(RobolectricTestRunner.class)
public class MapTabActivityTest {

    @Test
    public void showsATabPerMapAndTheFestivalPinsOnTheMap() throws Exception {
        addMap(1, MapConfiguration.MapType.ProFest, "Fairgrounds");
        addMap(2, MapConfiguration.MapType.SimpleFest, "Parking lots");
        ContentValues pin = new ContentValues();
        pin.put("MapPinId", 20);
        pin.put("MapPinName", "Corn Dogs");
        pin.put("Lat", 41.6);
        pin.put("Long", -90.4);
        pin.put("MapPinTypeDisplayName", "Food");
        DatabaseManager.getAppDatabase().insert("POI", pin);

        MapTabActivity activity = Robolectric.buildActivity(MapTabActivity.class,
                new Intent().putExtra("initial_tab", "profest")).setup().get();
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        TabModel.TabItem tab = activity.currentTab;
        assertEquals("Fairgrounds", tab.title);
        Fragment fest = activity.getSupportFragmentManager().findFragmentByTag("profest");
        assertTrue(fest instanceof ProFestMapFragment);
        GoogleMap map = mapOf((SupportMapFragment) fest.getChildFragmentManager().getFragments().get(0));
        assertEquals(1, map.markers.size());
        assertEquals("Corn Dogs", map.markers.get(0).getTitle());
    }

    private static void addMap(long id, MapConfiguration.MapType type, String title) {
        ContentValues v = new ContentValues();
        v.put("MapConfigurationId", id);
        v.put("MapTypeId", type.value);
        v.put("Title", title);
        v.put("Name", "map" + id);
        v.put("SWLat", 41.0);
        v.put("SWLon", -91.0);
        v.put("NELat", 42.0);
        v.put("NELon", -90.0);
        v.put("InitialZoom", 15);
        DatabaseManager.getAppDatabase().insert("MapConfiguration", v);
    }

    private static GoogleMap mapOf(SupportMapFragment fragment) throws Exception {
        Field f = SupportMapFragment.class.getDeclaredField("map");
        f.setAccessible(true);
        return (GoogleMap) f.get(fragment);
    }
}
