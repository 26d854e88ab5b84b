/*
 * Runs location and schedule sharing through the test backend. With a Facebook token and profile
 * set, the location permission granted and a last known GPS fix, the settings toggle should post
 * the user's location to SocialRoutes.SHARES, and a second click should withdraw it. Friends'
 * shares are then put straight into that map and read back through the friends list served by the
 * graph route. Posting is asynchronous, so the test calls Festival.settle until the map changes,
 * at most 20 times. The finally block clears the static token and profile and stops the backend so
 * later tests start logged out.
 */
package com.bridania.master.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.bridania.backend.FestBackend;
import com.bridania.backend.SocialRoutes;
import com.bridania.master.R;
import com.bridania.master.facebook.sharing.FacebookFriendsSource;
import com.bridania.master.lineup.Festival;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.view.FestToggle;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.Profile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    private static Map<String, JSONObject> shares(String kind) {
        // putIfAbsent creates each kind's map on first use, so get never returns null; the map is
        // concurrent because the backend writes to it while the test reads.
        SocialRoutes.SHARES.putIfAbsent(kind, new java.util.concurrent.ConcurrentHashMap<String, JSONObject>());
        return SocialRoutes.SHARES.get(kind);
    }

    @Test
    public void settingsSharesTheLocationAndWithdrawsItAndFriendsSharesComeBack() throws Exception {
        FestBackend backend = FestBackend.start(File.createTempFile("package", ".json"));
        try {
            AppSettings.getPreferences().putString("GP_BASE_URL", backend.baseUrl());
            GraphRequest.graphUrl = backend.baseUrl() + "/graph";
            // The friends list has one friend, id "7", which matches the shares added later.
            SocialRoutes.GRAPH.put("me/friends", "{\"data\":[{\"id\":\"7\",\"name\":\"Bo\"}]}");
            AccessToken.setCurrentAccessToken(new AccessToken("token", "42"));
            Profile.setCurrentProfile(new Profile("42", "Ann"));
            // The permission and the last known fix give the share its coordinates; latitude 41.6
            // is then checked on the stored share.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(41.6);
            here.setLongitude(-93.5);
            shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                    .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            FestToggle toggle = (FestToggle) settings.findViewById(R.id.settings_new_location_share_toggle);
            assertTrue(toggle.isShown());
            toggle.performClick();
            // Settles until user 42's share arrives, at most 20 times, so a share that never
            // arrives fails the assertions below rather than hanging.
            for (int i = 0; i < 20 && !shares("locations").containsKey("42"); i++) {
                Festival.settle();
            }
            assertTrue(toggle.checked);
            // The share is stored under the user id, with a "Share" object that holds "Lat".
            assertEquals(41.6, shares("locations").get("42").getJSONObject("Share").getDouble("Lat"), 1e-9);
            toggle.performClick();
            // The second click deletes the share; settle again until it is gone.
            for (int i = 0; i < 20 && shares("locations").containsKey("42"); i++) {
                Festival.settle();
            }
            assertFalse(LocationSharing.isSharingEnabled());
            assertFalse(shares("locations").containsKey("42"));

            // Friend 7's shares use the same shape the app posts: UserId, Time and a Share
            // payload.
            shares("locations").put("7", new JSONObject("{\"UserId\":\"7\",\"Time\":1000,\"Share\":{\"Lat\":41.5,\"Long\":-93.6}}"));
            shares("schedules").put("7", new JSONObject("{\"UserId\":\"7\",\"Time\":1000,\"Share\":{\"EventIds\":[100]}}"));
            // Friends are joined to location shares by id, so the first entry carries the friend's
            // name and latitude 41.5.
            LocationShare bo = LocationSharing.getFriendShares(FacebookFriendsSource.getFriends()).get(0);
            assertEquals("Bo", bo.getFriend().name);
            assertEquals(41.5, bo.latitude, 1e-9);
            // The schedule share's EventIds [100] comes back as a list of Long.
            assertEquals(Arrays.asList(100L), ScheduleSharing.loadSchedules().get(0).eventIds);
        } finally {
            AccessToken.setCurrentAccessToken(null);
            Profile.setCurrentProfile(null);
            backend.stop();
        }
    }
}
