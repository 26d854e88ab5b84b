/*
 * Checks the basic image map tab from download to display. A PNG and an update manifest are
 * written under a temporary folder that MapRoutes reads from. One map configuration at version 1
 * is imported, and the map tab activity is opened on the simple_fest tab. The test polls the main
 * looper until an update dialog appears and accepts it. It then polls until the fragment's map
 * view has loaded the cached file, and checks that the configuration's version is now the 3 given
 * in the manifest.
 */
package com.bridania.master.map.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.bridania.backend.FestBackend;
import com.bridania.backend.MapRoutes;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.map.MapTabActivityTest;
import com.bridania.master.settings.AppSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The basic image map tab: a newer map on the backend is offered, and on "update" its image is downloaded and shown. */
@RunWith(RobolectricTestRunner.class)
public class BasicMapFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void downloadsAndShowsTheUpdatedMapImage() throws Exception {
        // The subfolder is named after the app id, and the image URL written into the manifest
        // below uses the same name, so the two must stay in step.
        File dir = new File(folder.getRoot(), String.valueOf(AppSettings.getInstance().getAppId()));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "fair.png"))) {
            // A 4x4 ARGB bitmap compressed as PNG gives a real, decodable image file to download.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set before importMaps so the backend's map routes read their files from the temporary
        // folder.
        MapRoutes.files = folder.getRoot();
        FestBackend backend = MapTabActivityTest.importMaps(
                "{'MapConfiguration':[{'MapConfigurationId':1,'MapTypeId':5,'Title':'Fair map','Name':'fairmap','JsonKey':'fairmap','Version':1}]}");
        try {
            String base = backend.baseUrl() + "/festapp/";
            // The manifest keys the map by its JsonKey fairmap with MapVersionNumber 3, above the
            // imported version 1, so the backend has a newer map to offer.
            Files.write(new File(dir, "mapupdate.json").toPath(), ("{\"fairmap\":{\"MapVersionNumber\":3,\"SingleImageUrl\":\""
                    + base + dir.getName() + "/fair.png\"}}").getBytes(StandardCharsets.UTF_8));

            MapTabActivity activity = Robolectric.buildActivity(MapTabActivity.class,
                    new Intent().putExtra("initial_tab", "simple_fest")).setup().get();
            AlertDialog dialog = null;
            // Polls up to 300 times at 10 ms, about three seconds, idling the main looper each
            // round so results posted to it from background work get run.
            for (int i = 0; i < 300 && dialog == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
                dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            }
            assertNotNull(dialog);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            BasicMapFragment fragment = null;
            // Keeps the last BasicMapFragment found among the attached fragments.
            for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
                fragment = f instanceof BasicMapFragment ? (BasicMapFragment) f : fragment;
            }
            String cached = "file://" + new File(activity.getCacheDir(), "fairmap").getAbsolutePath();
            for (int i = 0; i < 300 && !cached.equals(shadowOf(fragment.mapView).getLastLoadedUrl()); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(cached, shadowOf(fragment.mapView).getLastLoadedUrl());
            // Version 3 comes from MapVersionNumber in the manifest, so the configuration itself
            // was updated, not just the image.
            assertEquals(3, fragment.mapConfiguration.version);
        } finally {
            backend.stop();
        }
    }
}
