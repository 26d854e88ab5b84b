/*
 * Checks that MapUpdateChecker reports an update only when the configured map version is below the
 * version served for the map's key. The test writes mapupdate.json into a subfolder named by the
 * app id, makes the temporary root the folder MapRoutes serves, starts FestBackend and points the
 * AP_MAP_UPDATE_URL preference at the backend's /festapp/ path. check() then runs the checker as a
 * background task and pumps the main looper until its callback has delivered one Boolean.
 */
package com.bridania.master.map.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bridania.backend.FestBackend;
import com.bridania.backend.MapRoutes;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.AppUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The map update check reads the map's entry of the update JSON on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapUpdateCheckerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void offersAnUpdateOnlyForANewerVersion() throws Exception {
        File dir = new File(folder.getRoot(), String.valueOf(AppSettings.getInstance().getAppId()));
        dir.mkdirs();
        // The served JSON gives the "fairmap" entry MapVersionNumber 3, the value both checks
        // below are compared against.
        Files.write(new File(dir, "mapupdate.json").toPath(), "{\"fairmap\":{\"MapVersionNumber\":3}}".getBytes(StandardCharsets.UTF_8));
        MapRoutes.files = folder.getRoot();
        FestBackend backend = FestBackend.start(folder.newFile("package.json"));
        try {
            AppSettings.getPreferences().putString("AP_MAP_UPDATE_URL", backend.baseUrl() + "/festapp/");
            // The served version is 3, so a map at version 2 gets true and a map already at
            // version 3 gets false, giving "true, false".
            assertEquals("true, false", check(2) + ", " + check(3));
        } finally {
            // Stopped in finally so a failed assertion does not leave the backend running for
            // later tests.
            backend.stop();
        }
    }

    private static String check(int version) throws InterruptedException {
        MapConfiguration config = new MapConfiguration();
        config.type = MapConfiguration.MapType.SimpleFest.value;
        config.jsonKey = "fairmap";
        config.version = version;
        final List<Boolean> result = new ArrayList<>();
        AppUtils.executeTask(new MapUpdateChecker(result::add, config));
        // Polls up to 500 times at 10 ms, about 5 s, idling the main looper each time so a
        // callback posted there is run; if none arrives, result.get(0) throws.
        for (int i = 0; i < 500 && result.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return String.valueOf(result.get(0));
    }
}
