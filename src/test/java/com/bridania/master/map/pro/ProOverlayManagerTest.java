/*
 * Builds a downloaded pro map in a temporary folder: a tile tree laid out as zoom/x/y.png plus an
 * overlay.png ground image. It points a MapConfiguration at that folder and hands it to
 * ProOverlayManager with a GoogleMap. After updateOverlays, the tests read the added overlays back
 * from the map's tileOverlays and groundOverlays lists. The first test checks tile lookup, the
 * ground image's source and bounds, and which overlay is visible at zoom 17 and then at zoom 14.
 * The second checks that a folder with no tiles shows its ground image.
 */
package com.bridania.master.map.pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bridania.master.map.MapConfiguration;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** A downloaded pro map's tiles and ground image on the map, read back from the map stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProOverlayManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A downloaded map in this folder, with its ground image's bounds. */
    private static MapConfiguration config(File map) {
        // setBounds gets four coordinates; the test later reads 42.0 back as the ground overlay's
        // northeast latitude.
        MapConfiguration config = new MapConfiguration();
        config.mapPath = map.getPath();
        config.setBounds(41.0, -91.0, 42.0, -90.0);
        return config;
    }

    @Test
    public void addsTheTilesAndTheGroundImageAndShowsTheTilesOnlyFromTheirMinimumZoom() throws Exception {
        File map = folder.newFolder("fair_v2");
        // Only zoom 15 gets a tile file; the zoom-16 folder is created empty.
        new File(map, "15/3").mkdirs();
        new File(map, "16").mkdirs();
        // The file at 15/3/4.png is what getTile(3, 4, 15) must return, so path parts map to zoom,
        // x and y in that order.
        Files.write(new File(map, "15/3/4.png").toPath(), new byte[] {1, 2, 3});
        Files.write(new File(map, "overlay.png").toPath(), new byte[] {9});
        GoogleMap googleMap = new GoogleMap();

        ProOverlayManager manager = new ProOverlayManager(RuntimeEnvironment.getApplication().getAssets(), config(map), googleMap);
        // At zoom 17, which is above the lowest tile zoom of 15, the tiles start visible and the
        // ground image starts hidden, as asserted below.
        manager.updateOverlays(17);

        assertEquals(1, googleMap.tileOverlays.size());
        TileProvider tiles = googleMap.tileOverlays.get(0).getTileProvider();
        assertArrayEquals(new byte[] {1, 2, 3}, tiles.getTile(3, 4, 15).data);
        // No file exists at 15/3/5.png, so the provider returns the NO_TILE constant, which is
        // compared by identity.
        assertSame(TileProvider.NO_TILE, tiles.getTile(3, 5, 15));
        assertEquals(1, googleMap.groundOverlays.size());
        assertEquals(new File(map, "overlay.png").getPath(), googleMap.groundOverlays.get(0).getImage().source);
        assertEquals(42.0, googleMap.groundOverlays.get(0).getBounds().northeast.latitude, 0);
        assertTrue(googleMap.tileOverlays.get(0).isVisible());
        assertFalse(googleMap.groundOverlays.get(0).isVisible());

        // Visibility is asserted only after applyVisibility, so the new zoom is recorded first and
        // applied second. At 14, below the zoom-15 tiles, the tiles hide and the ground image
        // shows.
        manager.updateZoomState(14);
        manager.applyVisibility();
        assertFalse(googleMap.tileOverlays.get(0).isVisible());
        assertTrue(googleMap.groundOverlays.get(0).isVisible());
    }

    @Test
    public void aMapWithoutTilesShowsItsGroundImage() throws Exception {
        File map = folder.newFolder("fair_v2");
        Files.write(new File(map, "overlay.png").toPath(), new byte[] {9});
        GoogleMap googleMap = new GoogleMap();

        // With no zoom folders at all, the ground image is shown even at zoom 17; this test makes
        // no assert on the tile overlay.
        new ProOverlayManager(RuntimeEnvironment.getApplication().getAssets(), config(map), googleMap).updateOverlays(17);

        assertTrue(googleMap.groundOverlays.get(0).isVisible());
    }
}
