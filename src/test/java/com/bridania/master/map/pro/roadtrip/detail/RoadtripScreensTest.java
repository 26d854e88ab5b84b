/*
 * Runs the road-trip add-stop form and pin-detail screen against a FestBackend that is started
 * before each test and stopped after it. The backend's base URL is stored under GP_BASE_URL before
 * any screen is built. Posted pins are read back from the static MapRoutes.roadtripPins list.
 * Review lists are served from the static RetailRoutes.reviews map, keyed by request path. Both
 * are cleared after each test, so no test sees another's data. The screens change only after
 * replies arrive, so each test sleeps and idles the main looper in a bounded loop before it
 * asserts.
 */
package com.bridania.master.map.pro.roadtrip.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.backend.FestBackend;
import com.bridania.backend.MapRoutes;
import com.bridania.backend.RetailRoutes;
import com.bridania.master.R;
import com.bridania.master.settings.AppSettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** The road-trip add-stop form and pin-detail screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RoadtripScreensTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FestBackend backend;

    @Before
    public void startBackend() throws Exception {
        // The backend is given a freshly created, empty package.json from the temporary folder.
        backend = FestBackend.start(folder.newFile("package.json"));
        // The URL is stored before any activity is built, so the screens are set up with the
        // backend's address.
        AppSettings.getPreferences().putString("GP_BASE_URL", backend.baseUrl());
    }

    @After
    public void stopBackend() {
        backend.stop();
        // The route data is static and outlives a test, so it is emptied here along with stopping
        // the backend.
        MapRoutes.roadtripPins.clear();
        RetailRoutes.reviews.clear();
    }

    /** The add-stop form, offering the one type Diners. */
    private static ActivityController<ProRoadtripPinAddStopActivity> openAddStopForm() throws Exception {
        // org.json accepts the single-quoted strings and unquoted keys, so the type is parsed with
        // id 1 and display name Diners. It is the only entry in the list handed to the form.
        ProRoadtripPinRequester.RoadtripType diners = ProRoadtripPinRequester.RoadtripType.fromJson(
                new JSONObject("{MapPinTypeId:1,MapPinTypeName:'diners',MapPinTypeDisplayName:'Diners',MarkerImageColor:'FF0000'}"));
        return Robolectric.buildActivity(ProRoadtripPinAddStopActivity.class,
                ProRoadtripPinAddStopActivity.createIntent(RuntimeEnvironment.getApplication(), Collections.singletonList(diners))).setup();
    }

    @Test
    public void addStopFormSubmitsTheStopAndCloses() throws Exception {
        ProRoadtripPinAddStopActivity activity = openAddStopForm().get();
        ((EditText) activity.findViewById(R.id.activity_map_addstop_name)).setText("Barn Dance");
        ((EditText) activity.findViewById(R.id.activity_map_addstop_streetaddress)).setText("1 Main St");
        ((EditText) activity.findViewById(R.id.activity_map_addstop_city)).setText("Springfield");
        activity.findViewById(R.id.activity_map_addstop_save).performClick();
        // The loop waits up to 500 rounds of 10 ms for the form to finish, which it does only
        // after the save goes through.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        // The first posted pin carries the typed name, the type id 1 of the only type offered, and
        // the city nested under MapPinAddress.
        JSONObject pin = MapRoutes.roadtripPins.get(0);
        assertEquals("Barn Dance", pin.getString("MapPinName"));
        assertEquals(1, pin.getInt("MapPinTypeId"));
        assertEquals("Springfield", pin.getJSONObject("MapPinAddress").getString("City"));
    }

    @Test
    public void leavingTheFormWhileTheStopIsSubmittedIsNoCrash() throws Exception {
        ActivityController<ProRoadtripPinAddStopActivity> form = openAddStopForm();
        ((EditText) form.get().findViewById(R.id.activity_map_addstop_name)).setText("Barn Dance");
        form.get().findViewById(R.id.activity_map_addstop_save).performClick();
        // The form is paused, stopped and destroyed right after the save tap, while the request
        // may still be running. The looper then runs for 100 rounds of 10 ms, and any crash during
        // that time fails the test.
        form.pause().stop().destroy();
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The pin still reaches the backend even though the form that sent it was destroyed.
        assertEquals("Barn Dance", MapRoutes.roadtripPins.get(0).getString("MapPinName"));
    }

    @Test
    public void pinDetailShowsThePinAndItsReviews() throws Exception {
        // The reviews are keyed by the path with vid=7, which matches MapPinId 7 of the pin below;
        // the second entry has the later ReviewDateTime.
        RetailRoutes.reviews.put("/api/MapPin.svc/reviews?vid=7", new JSONArray(
                "[{Rating:5,Title:'Yum',ReviewText:'Best pie',ReviewDateTime:1000},{Rating:2,Title:'Meh',ReviewText:'Cold',ReviewDateTime:2000}]"));
        ProRoadtripPinRequester.RoadtripPin pin = ProRoadtripPinRequester.RoadtripPin.fromJson(
                new JSONObject("{MapPinId:7,MapPinTypeId:1,MapPinName:'Pie Stop',Lat:41.0,Long:-90.0}"));
        ProRoadtripPinDetailActivity activity = Robolectric.buildActivity(ProRoadtripPinDetailActivity.class,
                ProRoadtripPinDetailActivity.createIntent(RuntimeEnvironment.getApplication(), pin)).setup().get();
        LinearLayout reviews = (LinearLayout) activity.findViewById(R.id.roadtrip_reviews_list);
        // The loop waits up to 500 rounds of 10 ms until the reviews list gets its first child
        // view.
        for (int i = 0; i < 500 && reviews.getChildCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("Pie Stop", ((TextView) activity.findViewById(R.id.roadtrip_detail_title)).getText().toString());
        // The label counts the two entries served for the pin.
        assertEquals("(2 reviews)", ((TextView) activity.findViewById(R.id.roadtrip_reviews_label)).getText().toString());
        assertEquals(2, reviews.getChildCount());
        // The first child shows the first served entry, "Best pie".
        assertEquals("Best pie", ((TextView) reviews.getChildAt(0).findViewById(R.id.reviewed_text)).getText().toString());
    }
}
