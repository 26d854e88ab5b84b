/*
 * Serves KML files from a temporary folder through the local backend. The first test fetches a
 * path with fetchPath and expects its coordinates text without the surrounding newlines and
 * spaces. The second imports a path map of type 2 whose kmlURLs points at a second backend, then
 * opens the map tab activity. It waits until the map has one polyline, then checks that the
 * longitude,latitude,altitude tuples written one per line became LatLng points with latitude
 * first.
 */
package com.bridania.master.map.pro.path;

import static com.bridania.master.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.bridania.backend.FestBackend;
import com.bridania.backend.MapRoutes;
import com.bridania.master.AppResources;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.map.MapTabActivityTest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** A KML path downloaded from the backend stand-in gives its last coordinates text. */
@RunWith(RobolectricTestRunner.class)
public class KmlFetcherTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsTheCoordinatesOfTheKmlPath() throws Exception {
        MapRoutes.files = folder.getRoot();
        // The coordinates text starts with a newline and a space and ends with a newline, and the
        // fetched result is expected without them.
        Files.write(new File(folder.getRoot(), "path.kml").toPath(), ("<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Placemark><LineString>"
                + "<coordinates>\n -90.5,41.5,0 -90.4,41.6,0\n</coordinates></LineString></Placemark></kml>").getBytes(StandardCharsets.UTF_8));
        // package.json is created empty; the KML file is still served through MapRoutes.files.
        FestBackend backend = FestBackend.start(folder.newFile("package.json"));
        try {
            assertEquals("-90.5,41.5,0 -90.4,41.6,0", KmlFetcher.fetchPath(backend.baseUrl() + "/festapp/path.kml").coordinates);
        } finally {
            backend.stop();
        }
    }

    /** The path map draws a path whose tuples stand one to a line, as KML files often have them. */
    @Test
    public void thePathMapDrawsAPathWithOneTupleToALine() throws Exception {
        MapRoutes.files = folder.getRoot();
        Files.write(new File(folder.getRoot(), "trail.kml").toPath(), ("<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Placemark><LineString>"
                + "<coordinates>\n    -90.5,41.5,0\n    -90.4,41.6,0\n</coordinates></LineString></Placemark></kml>").getBytes(StandardCharsets.UTF_8));
        FestBackend kml = FestBackend.start(folder.newFile("package.json"));
        // kmlURLs is itself a JSON array inside a string, with its inner quotes escaped, holding
        // the address of trail.kml on the kml backend.
        FestBackend backend = MapTabActivityTest.importMaps("{'MapConfiguration':[{'MapConfigurationId':1,'MapTypeId':2,'Title':'Trails',"
                + "'SWLat':41.0,'SWLon':-91.0,'NELat':42.0,'NELon':-90.0,'kmlURLs':'[\\'" + kml.baseUrl() + "/festapp/trail.kml\\']'}]}");
        try {
            MapTabActivity activity = Robolectric.buildActivity(MapTabActivity.class, new Intent()).setup().get();
            // With no initial tab extra, the content frame holds the only imported map, the path
            // map.
            Fragment paths = activity.getSupportFragmentManager().findFragmentById(AppResources.IdRes.content_frame);
            GoogleMap map = MapTabActivityTest.mapOf((SupportMapFragment) paths.getChildFragmentManager().getFragments().get(0));
            waitFor(() -> map.polylines.size() == 1);
            // Each tuple is longitude,latitude,altitude, so -90.5,41.5,0 becomes LatLng(41.5,
            // -90.5).
            assertEquals(Arrays.asList(new LatLng(41.5, -90.5), new LatLng(41.6, -90.4)), map.polylines.get(0).getPoints());
        } finally {
            backend.stop();
            // The kml backend only serves the file and is stopped after the one with the imported
            // maps.
            kml.stop();
        }
    }
}
