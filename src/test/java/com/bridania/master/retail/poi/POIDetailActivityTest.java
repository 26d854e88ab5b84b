/*
 * Tests POIDetailActivity for place 10. The place is inserted by RetailTestData.taqueria, and a
 * backend from RetailTestData.backend is stopped after each test. The tests cover the tab bar's
 * order and its survival through a recreate, the favourite and My Menu buttons, and writing a
 * review. Favourite and My Menu are checked both on screen and in the app and user databases. A
 * review is written through its dialog, posted, and marks the place tried; when the place is
 * opened again, it shows as the user's own review. Waits on fetched data go through
 * MainLooper.waitFor.
 */
package com.bridania.master.retail.poi;

import static com.bridania.master.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.backend.FestBackend;
import com.bridania.backend.RetailRoutes;
import com.bridania.master.R;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.retail.RetailTestData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class POIDetailActivityTest {

    private FestBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = RetailTestData.backend();
        RetailTestData.taqueria();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * The place id is passed as a long extra under "poi_id", so it must be 10L, not an int.
     */
    private static POIDetailActivity open() {
        return Robolectric.buildActivity(POIDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), POIDetailActivity.class).putExtra("poi_id", 10L)).setup().get();
    }

    @Test
    public void aRecreatedPlaceKeepsItsTabs() {
        POIDetailActivity activity = Robolectric.buildActivity(POIDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), POIDetailActivity.class).putExtra("poi_id", 10L)).setup().recreate().get();

        ViewGroup tabBar = (ViewGroup) activity.findViewById(R.id.profile_tab_bar);
        // After the recreate, the third tab, at index 2, still carries the title "Reviews".
        assertEquals("Reviews", ((TextView) tabBar.getChildAt(2).findViewById(R.id.prof_tab_title)).getText().toString());
    }

    @Test
    public void showsTabsMenuFavouriteAndMyMenu() throws Exception {
        final POIDetailActivity activity = open();

        ViewGroup tabBar = (ViewGroup) activity.findViewById(R.id.profile_tab_bar);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabs.add(((TextView) tabBar.getChildAt(i).findViewById(R.id.prof_tab_title)).getText().toString());
        }
        // The titles are collected in child order, so this checks both the four tabs and their
        // order.
        assertEquals(Arrays.asList("Menu", "About", "Reviews", "Share"), tabs);
        ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.profile_info_view);
        // The Menu tab is shown first: the flipper's current child is the menu container, which
        // already lists "Fish Taco".
        assertEquals(R.id.profile_menu_container, flipper.getCurrentView().getId());
        assertEquals("Fish Taco", ((TextView) flipper.getCurrentView().findViewById(R.id.list_food_name)).getText().toString());

        // Tapping the tab at index 1, About, flips to the about container.
        tabBar.getChildAt(1).performClick();
        assertEquals(R.id.profile_about_container, flipper.getCurrentView().getId());
        activity.findViewById(R.id.poi_favorite_website_container).performClick();
        assertEquals("Favorite", ((TextView) activity.findViewById(R.id.favorite_button_text)).getText().toString());
        // Favouriting changes the button text and also stores IsFavorited = 1 on the POI row in
        // the app database.
        assertEquals(1, intValue(DatabaseManager.getAppDatabase().rawQuery("SELECT IsFavorited FROM POI WHERE MapPinId=10")));

        // the My Menu button is set up once the reviews are fetched
        waitFor(() -> activity.findViewById(R.id.poi_detail_add_to_menu).getVisibility() == View.VISIBLE);
        // After the tap, the button text reads "Remove from My Menu" and IsUserMenu = 1 is stored
        // in POISaves in the user database, not the app database.
        activity.findViewById(R.id.poi_detail_add_to_menu).performClick();
        assertEquals("Remove from My Menu", ((TextView) activity.findViewById(R.id.poi_detail_add_to_menu_txt)).getText().toString());
        assertEquals(1, intValue(DatabaseManager.getUserDatabase().rawQuery("SELECT IsUserMenu FROM POISaves WHERE MapPinId=10")));
    }

    @Test
    public void writtenReviewIsPostedKeptAsTheUsersAndFetchedIntoTheProfile() throws Exception {
        POIDetailActivity activity = open();
        activity.findViewById(R.id.artist_detail_review_website_container).performClick();
        // The dialog is waited for instead of being read at once, and then cast to AlertDialog so
        // its positive button can be reached.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.review_dialog_rating)).setRating(4);
        ((EditText) dialog.findViewById(R.id.review_dialog_title)).setText("Great");
        ((EditText) dialog.findViewById(R.id.review_dialog_text)).setText("Crispy and fresh");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The posted review is stored by the backend under the reviews path for vid=10, which is
        // what this wait polls for.
        waitFor(() -> RetailRoutes.reviews.containsKey("/api/MapPin.svc/reviews?vid=10"));
        // Submitting a review also sets IsTried = 1 for the place in the user database.
        assertEquals(1, intValue(DatabaseManager.getUserDatabase().rawQuery("SELECT IsTried FROM POISaves WHERE MapPinId=10")));

        // A second activity is opened, so the written review must come back from a fresh fetch.
        final POIDetailActivity again = open();
        final ViewGroup written = (ViewGroup) again.findViewById(R.id.profile_written_review_container);
        // The written-review container must end up with exactly one child, the review just posted.
        waitFor(() -> written.getChildCount() == 1);
        assertEquals("Great", ((TextView) written.getChildAt(0).findViewById(R.id.reviewed_title)).getText().toString());
        assertEquals("Crispy and fresh", ((TextView) written.getChildAt(0).findViewById(R.id.reviewed_text)).getText().toString());
        // Once the user's review exists, the My Menu button's text reads "View my review".
        assertEquals("View my review", ((TextView) again.findViewById(R.id.poi_detail_add_to_menu_txt)).getText().toString());
    }

    /**
     * The cursor must have a row: an empty result fails the assert instead of throwing from
     * getInt. Only the first column of the first row is read, and the cursor is closed before the
     * value is returned.
     */
    private static int intValue(Cursor c) {
        assertTrue(c.moveToFirst());
        int value = c.getInt(0);
        c.close();
        return value;
    }
}
