/*
 * Checks the friends map tab for a logged-in user. Graph requests go to the local backend, where
 * one friend is registered through the me/friends route. A current access token and profile are
 * set, and that friend's location share is stored. The test opens the map tab activity on the
 * prolocation tab and polls until the tab's inner map has a marker, then checks its title and
 * latitude. The finally block clears the static login state and share data so later tests start
 * without them.
 */
package com.bridania.master.map.pro.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.bridania.backend.FestBackend;
import com.bridania.backend.SocialRoutes;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.map.MapTabActivityTest;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentHashMap;

/** The friends map tab of a logged-in user: a friend's shared location from the backend is a pin on the map. */
@RunWith(RobolectricTestRunner.class)
public class ProLocationMapFragmentTest {

    @Test
    public void showsAFriendsSharedLocation() throws Exception {
        FestBackend backend = MapTabActivityTest.importMaps("{'MapConfiguration':[{'MapConfigurationId':1,'MapTypeId':6,'Title':'Friends',"
                + "'SWLat':41.0,'SWLon':-94.0,'NELat':42.0,'NELon':-93.0,'InitialZoom':15}]}");
        try {
            // Sends Graph requests to the backend's /graph path, where the GRAPH routes below
            // answer them.
            GraphRequest.graphUrl = backend.baseUrl() + "/graph";
            SocialRoutes.GRAPH.put("me/friends", "{\"data\":[{\"id\":\"7\",\"name\":\"Bo\"}]}");
            // The token's user id 42 matches the profile, and friend id 7 matches the UserId of
            // the share below, which ties the share to the name Bo.
            AccessToken.setCurrentAccessToken(new AccessToken("token", "42"));
            Profile.setCurrentProfile(new Profile("42", "Ann"));
            SocialRoutes.SHARES.put("locations", new ConcurrentHashMap<String, JSONObject>());
            SocialRoutes.SHARES.get("locations").put("7",
                    new JSONObject("{\"UserId\":\"7\",\"Time\":1000,\"Share\":{\"Lat\":41.5,\"Long\":-93.6}}"));

            MapTabActivity activity = Robolectric.buildActivity(MapTabActivity.class,
                    new Intent().putExtra("initial_tab", "prolocation")).setup().get();
            GoogleMap map = null;
            // Polls for about three seconds at most. Each round finds the tab and its inner map
            // fragment again, and stops once that map has a marker.
            for (int i = 0; i < 300 && (map == null || map.markers.isEmpty()); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
                Fragment tab = null;
                for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                    tab = f instanceof ProLocationMapFragment ? f : tab;
                }
                // The first child fragment of the tab is taken as the SupportMapFragment holding
                // the map.
                map = mapOf((SupportMapFragment) tab.getChildFragmentManager().getFragments().get(0));
            }
            Marker bo = map.markers.get(0);
            assertEquals(1, map.markers.size());
            assertEquals("Bo", bo.getTitle());
            assertEquals(41.5, bo.getPosition().latitude, 1e-9);
        } finally {
            AccessToken.setCurrentAccessToken(null);
            Profile.setCurrentProfile(null);
            SocialRoutes.SHARES.remove("locations");
            backend.stop();
        }
    }

    /**
     * Reads SupportMapFragment's private map field by reflection so the test can inspect the
     * markers added to it. This throws if no such field exists.
     */
    private static GoogleMap mapOf(SupportMapFragment fragment) throws Exception {
        Field f = SupportMapFragment.class.getDeclaredField("map");
        f.setAccessible(true);
        return (GoogleMap) f.get(fragment);
    }
}
