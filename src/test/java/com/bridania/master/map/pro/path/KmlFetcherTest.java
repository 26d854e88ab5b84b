package com.bridania.master.map.pro.path;

import static org.junit.Assert.assertEquals;

import com.bridania.backend.FestBackend;
import com.bridania.backend.MapRoutes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A KML path downloaded from the backend stand-in gives its last coordinates text. */
@RunWith(RobolectricTestRunner.class)
public class KmlFetcherTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsTheCoordinatesOfTheKmlPath() throws Exception {
        MapRoutes.files = folder.getRoot();
        Files.write(new File(folder.getRoot(), "path.kml").toPath(), ("<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Placemark><LineString>"
                + "<coordinates>\n -90.5,41.5,0 -90.4,41.6,0\n</coordinates></LineString></Placemark></kml>").getBytes(StandardCharsets.UTF_8));
        FestBackend backend = FestBackend.start(folder.newFile("package.json"));
        try {
            assertEquals("-90.5,41.5,0 -90.4,41.6,0", KmlFetcher.fetchPath(backend.baseUrl() + "/festapp/path.kml").coordinates);
        } finally {
            backend.stop();
        }
    }
}
