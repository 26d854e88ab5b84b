/*
 * Runs MapTabActivity against a map package served by a local FestBackend. importMaps writes the
 * package, points the base URL and the map update URL at the backend, and waits for DataLoader to
 * finish. open then builds the activity and reads the GoogleMap of the profest fragment's
 * SupportMapFragment by reflection. The backend, controller and map fields are set up again before
 * every test, and open may be called again to replace them. The tests cover the chosen map,
 * filtering markers by category, search suggestions from MPSSP, centring on a stage or place, and
 * the search menu on the road trip tab.
 */
package com.bridania.master.map;

import static com.bridania.master.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.bridania.backend.FestBackend;
import com.bridania.master.AppResources;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.DataLoader;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.lorrorix.countyfair.MPSSP;
import com.lorrorix.countyfair.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The map screen as the drawer opens it, on the maps of the festival package: the default map first with its pins; pin search; a stage or place shown on the map. */
@RunWith(RobolectricTestRunner.class)
public class MapTabActivityTest {

    /** The default map (AP_DEFAULT_MAP_ID 1) sorts after the parking map, the road trip map last; its pins are in two categories. */
    private static final String PACKAGE = "{'MapConfiguration':["
            + "{'MapConfigurationId':2,'AppId':1,'MapTypeId':5,'Title':'Parking lots','SortOrder':1},"
            + "{'MapConfigurationId':1,'AppId':1,'MapTypeId':4,'Title':'Fairgrounds','SWLat':41.0,'SWLon':-91.0,"
            + "'NELat':42.0,'NELon':-90.0,'InitialZoom':15,'SortOrder':2},{'MapConfigurationId':3,'MapTypeId':7,'Title':'Road trip','SortOrder':3}],"
            + "'Stages':[{'StageId':3,'StageName':'Grandstand','Lat':41.7,'Long':-90.3}],"
            + "'POI':[{'MapPinId':20,'MapPinName':'Corn Dogs','Lat':41.6,'Long':-90.4,'MapPinTypeDisplayName':'Food'},"
            + "{'MapPinId':21,'MapPinName':'First Aid','Lat':41.2,'Long':-90.8,'MapPinTypeDisplayName':'Services'}]}";

    /**
     * Started in openTheMap before each test and stopped in stopBackend after it.
     */
    private FestBackend backend;
    /**
     * Replaced on every call to open; tests reach the current activity through it.
     */
    private ActivityController<MapTabActivity> controller;
    /**
     * Taken by reflection from the profest map fragment; its markers list holds the pins currently
     * on the map.
     */
    private GoogleMap map;

    @Before
    public void openTheMap() throws Exception {
        // The import must finish before the activity opens, so the maps and pins are already
        // stored.
        backend = importMaps(PACKAGE);
        open(new Intent());
    }

    /** Opens the map screen with these extras and waits for the festival map's pins. */
    private void open(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(MapTabActivity.class, intent).setup();
        // The festival map lives in the fragment tagged profest, and its first child fragment is
        // the SupportMapFragment.
        Fragment fest = controller.get().getSupportFragmentManager().findFragmentByTag("profest");
        map = mapOf((SupportMapFragment) fest.getChildFragmentManager().getFragments().get(0));
        // 2 is the number of POI entries in the package; the Grandstand stage is not counted among
        // the markers. Waiting for this count makes sure the pins exist before any test step runs.
        waitFor(() -> map.markers.size() == 2);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void showsTheDefaultMapWithItsPinsAndACategoryRowHidesItsPins() {
        assertEquals("Fairgrounds", controller.get().currentTab.title);
        ViewGroup caddy = controller.get().getPinDrawer().findViewById(AppResources.IdRes.pin_types_holder);
        // Row 0 of the pin types is Food, so the click hides Corn Dogs and leaves only First Aid.
        caddy.getChildAt(0).performClick();
        assertEquals("[First Aid]", titles());
    }

    @Test
    public void aPickedPinSuggestionCentresTheMapOnThatPinAndShowsIt() throws Exception {
        // A suggestion only reaches this activity if the manifest marks it searchable and
        // single-top; both facts are read from the package manager.
        ActivityInfo info = controller.get().getPackageManager().getActivityInfo(controller.get().getComponentName(), PackageManager.GET_META_DATA);
        assertEquals(R.xml.searchable_mpssp, info.metaData.getInt("android.app.searchable"));
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
        // Food's pins are hidden, then "Corn Dogs" is picked from the suggestions.
        ((ViewGroup) controller.get().getPinDrawer().findViewById(AppResources.IdRes.pin_types_holder)).getChildAt(0).performClick();
        // MPSSP is queried directly, the way the search box would query it, with the typed text
        // corn as the last path segment.
        Cursor suggestion = new MPSSP().query(Uri.parse("content://com.lorrorix.countyfair.MPSSP/search_suggest_query/corn"), null, null, null, null);
        suggestion.moveToFirst();

        // The suggestion's intent data is sent as an ACTION_SEARCH intent to the activity that is
        // already running, which is how singleTop delivers it.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).setData(Uri.parse(suggestion.getString(suggestion.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)))));

        // The picked pin is shown again even though its Food category was hidden.
        assertEquals("[Corn Dogs, First Aid]", titles());
        // A delta of 0 means the camera target must equal the pin's stored coordinates exactly.
        assertEquals(41.6, map.getCameraPosition().target.latitude, 0);
        assertEquals(-90.4, map.getCameraPosition().target.longitude, 0);
    }

    @Test
    public void aStagesOrAPlacesMapOpensTheFestivalMapOnIt() throws Exception {
        // Stage 3, Grandstand, is at 41.7, -90.3; opening with ModelType Stage must select the
        // festival map and centre it on the stage.
        open(new Intent().putExtra("ModelType", "Stage").putExtra("ModelId", 3L).putExtra("initial_tab", "profest"));
        assertEquals("Fairgrounds", controller.get().currentTab.title);
        assertEquals(41.7, map.getCameraPosition().target.latitude, 0);
        // open runs a second time and replaces both controller and map; POI 21, First Aid, is at
        // longitude -90.8.
        open(new Intent().putExtra("ModelType", "POI").putExtra("ModelId", 21L).putExtra("initial_tab", "profest"));
        assertEquals(-90.8, map.getCameraPosition().target.longitude, 0);
    }

    @Test
    public void theRoadTripTabOffersNoPinSearch() {
        // The default map offers the search item.
        assertNotNull(shadowOf(controller.get()).getOptionsMenu().findItem(AppResources.IdRes.map_menu_search));
        // Tab "3" is the Road trip configuration, selected by its id as a string.
        controller.get().selectTab("3");
        // Idling the main looper lets work queued by the tab switch run before the menu is checked
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(controller.get()).getOptionsMenu().findItem(AppResources.IdRes.map_menu_search));
    }

    /**
     * Returns the marker titles in map order, in List.toString form such as [Corn Dogs, First
     * Aid].
     */
    private String titles() {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.markers) {
            titles.add(marker.getTitle());
        }
        return titles.toString();
    }

    /** Serves the package (single quotes for double) and imports it as the app does at start; map updates go to the stand-in too. */
    public static FestBackend importMaps(String json) throws Exception {
        File file = File.createTempFile("package", ".json");
        // Every single quote is turned into a double quote, so the package text must not contain
        // apostrophes of its own.
        Files.write(file.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        FestBackend backend = FestBackend.start(file);
        AppSettings.getPreferences().putString("GP_BASE_URL", backend.baseUrl());
        // Map updates are fetched from the backend's /festapp/ path.
        AppSettings.getPreferences().putString("AP_MAP_UPDATE_URL", backend.baseUrl() + "/festapp/");
        // A one-element array lets the lambda set the flag, because a captured local variable must
        // be effectively final.
        boolean[] done = {false};
        // The DataLoader callback marks the import as done, and waitFor keeps waiting until that
        // flag is set.
        new DataLoader(() -> done[0] = true);
        waitFor(() -> done[0]);
        return backend;
    }

    public static GoogleMap mapOf(SupportMapFragment fragment) throws Exception {
        // Reads the private map field of SupportMapFragment, so the test sees the same GoogleMap
        // instance the fragment holds.
        Field f = SupportMapFragment.class.getDeclaredField("map");
        f.setAccessible(true);
        return (GoogleMap) f.get(fragment);
    }
}
