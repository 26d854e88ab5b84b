/*
 * Exercises the road-trip overlay and ProRoadtripPinRequester against a local backend. Its
 * MapRoutes lists and RetailRoutes reviews are static and shared across tests. Setup starts the
 * backend, points GP_BASE_URL at it and adds one pin type and three pins. Teardown stops it and
 * empties that data, so each test starts from the same state. The tests build an overlay for a
 * fixed camera and check which pins became markers. They also add a new stop and read it back from
 * the routes, and fetch a pin's reviews with their average rating.
 */
package com.bridania.master.map.pro.roadtrip;

import static com.bridania.master.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;


import com.bridania.backend.FestBackend;
import com.bridania.backend.MapRoutes;
import com.bridania.backend.RetailRoutes;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.pro.roadtrip.detail.ProRoadtripPinRequester;
import com.bridania.master.settings.AppSettings;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Road-trip pins around the camera, a new stop and a pin's reviews, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RoadtripOverlayTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FestBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = FestBackend.start(folder.newFile("package.json"));
        // GP_BASE_URL is pointed at this backend so requests made during the test reach it.
        AppSettings.getPreferences().putString("GP_BASE_URL", backend.baseUrl());
        MapRoutes.roadtripTypes.put(new JSONObject("{MapPinTypeId:1,MapPinTypeName:'diners',MapPinTypeDisplayName:'Diners',MarkerImageColor:'FF0000'}"));
        // Pie Stop at 41.0, -90.0 is near the camera used below. Far Cafe at latitude 48 is far
        // north of it, and Nowhere has coordinates 0,0.
        MapRoutes.roadtripPins.add(new JSONObject("{MapPinId:7,MapPinTypeId:1,MapPinName:'Pie Stop',Lat:41.0,Long:-90.0}"));
        MapRoutes.roadtripPins.add(new JSONObject("{MapPinId:8,MapPinTypeId:1,MapPinName:'Far Cafe',Lat:48.0,Long:-90.0}"));
        MapRoutes.roadtripPins.add(new JSONObject("{MapPinId:9,MapPinTypeId:1,MapPinName:'Nowhere',Lat:0,Long:0}"));
    }

    @After
    public void stopBackend() {
        backend.stop();
        // Only the single type added in setup is removed; pins and reviews are cleared completely.
        MapRoutes.roadtripTypes.remove(0);
        MapRoutes.roadtripPins.clear();
        RetailRoutes.reviews.clear();
    }

    /** Builds and draws the overlay for a camera over the pins, as the map does when it moves. */
    private static RoadtripOverlay drawAroundTheCamera(GoogleMap map) {
        // The camera sits at 41.2, -90.1, within a quarter degree of Pie Stop.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(41.2, -90.1)));
        RoadtripOverlay overlay = new RoadtripOverlay(RuntimeEnvironment.getApplication(), new MapConfiguration(), map, -1);
        overlay.cameraPosition = map.getCameraPosition();
        overlay.visibleRegion = new com.google.android.gms.maps.model.VisibleRegion(new LatLng(42, -91), new LatLng(42, -89));
        overlay.buildOverlays();
        overlay.redraw();
        return overlay;
    }

    @Test
    public void showsThePinsAroundTheCameraByTypeAndDropsPinsWithoutCoordinates() {
        GoogleMap map = new GoogleMap();
        RoadtripOverlay overlay = drawAroundTheCamera(map);

        // All three pins share type 1, so there is one category, named from MapPinTypeDisplayName.
        assertEquals(1, overlay.categoryNames.size());
        assertEquals("Diners", overlay.categoryNames.get(0));
        // Only Pie Stop becomes a marker: Far Cafe lies far from the camera and Nowhere has 0,0
        // coordinates.
        assertEquals(1, map.markers.size());
        assertEquals("Pie Stop", map.markers.get(0).getTitle());
        // getData maps a marker back to its pin, whose id is MapPinId 7.
        assertEquals(7, ((ProRoadtripPinRequester.RoadtripPin) overlay.getData(map.markers.get(0))).id);
    }

    /** A pin type the server sends without a marker colour still shows its pins. */
    @Test
    public void showsThePinsOfATypeWithoutAMarkerColour() throws Exception {
        // Removes the colour from the shared type before the overlay is built; teardown removes
        // the type itself afterwards.
        MapRoutes.roadtripTypes.getJSONObject(0).remove("MarkerImageColor");
        GoogleMap map = new GoogleMap();
        drawAroundTheCamera(map);

        assertEquals(1, map.markers.size());
        assertEquals("Pie Stop", map.markers.get(0).getTitle());
    }

    @Test
    public void addsAStopAtAnAddress() throws Exception {
        // The new stop is given a street address and city but no coordinates.
        ProRoadtripPinRequester.NewPinData stop = new ProRoadtripPinRequester.NewPinData();
        stop.name = "Barn Dance";
        stop.type = ProRoadtripPinRequester.RoadtripType.fromJson(MapRoutes.roadtripTypes.getJSONObject(0));
        stop.address = "1 Main St";
        stop.city = "Springfield";
        final List<String> added = new ArrayList<>();
        // The listener records either the stop's name or the word failed, so the list tells which
        // callback ran.
        ProRoadtripPinRequester.addPin(new ProRoadtripPinRequester.AddPinListener() {
            @Override
            public void onPinAdded(ProRoadtripPinRequester.NewPinData pin) {
                added.add(pin.name);
            }

            @Override
            public void onPinAddFailed() {
                added.add("failed");
            }
        }, stop);
        // Blocks until one of the two callbacks has added an entry.
        waitFor(() -> !added.isEmpty());

        assertEquals("[Barn Dance]", added.toString());
        // Index 3 because setup added three pins before this one. The backend stores the address
        // as a nested MapPinAddress object.
        JSONObject pin = MapRoutes.roadtripPins.get(3);
        assertEquals("Barn Dance", pin.getString("MapPinName"));
        assertEquals("Springfield", pin.getJSONObject("MapPinAddress").getString("City"));
    }

    @Test
    public void loadsAPinsReviewsWithTheirAverage() throws Exception {
        // Reviews for pin 7 are keyed by the request path with vid=7. Ratings 5 and 2 average to
        // (5 + 2) / 2 = 3.5.
        RetailRoutes.reviews.put("/api/MapPin.svc/reviews?vid=7", new JSONArray("[{Rating:5,Title:'Yum',ReviewText:'Best pie',ReviewDateTime:1000},{Rating:2,Title:'Meh',ReviewText:'Cold',ReviewDateTime:2000}]"));
        GoogleMap map = new GoogleMap();
        RoadtripOverlay overlay = new RoadtripOverlay(RuntimeEnvironment.getApplication(), new MapConfiguration(), map, -1);
        // Only a camera position is set here; no redraw is needed because the pin is read from
        // roadtripData.
        overlay.cameraPosition = new com.google.android.gms.maps.model.CameraPosition(new LatLng(41, -90), 10);
        overlay.buildOverlays();
        // The first pin of the first type is Pie Stop with id 7, matching the vid in the reviews
        // key.
        ProRoadtripPinRequester.RoadtripPin pin = overlay.roadtripData.getPinsForType(overlay.roadtripData.types.get(0)).get(0);

        final List<ProRoadtripPinRequester.ReviewsResult> results = new ArrayList<>();
        // The result arrives later through the results::add callback, so the test waits for the
        // list to fill.
        ProRoadtripPinRequester.fetchReviews(results::add, pin);
        waitFor(() -> !results.isEmpty());

        assertEquals(2, results.get(0).reviews.size());
        // Reviews keep the server's order, so the first is Best pie.
        assertEquals("Best pie", results.get(0).reviews.get(0).text);
        assertEquals(3.5, results.get(0).averageRating, 0);
    }

}
