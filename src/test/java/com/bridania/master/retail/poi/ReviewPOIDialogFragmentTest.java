package com.bridania.master.retail.poi;

import static com.bridania.master.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bridania.backend.FestBackend;
import com.bridania.backend.RetailRoutes;
import com.bridania.master.R;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.retail.RetailTestData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReviewPOIDialogFragmentTest {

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

    @Test
    public void writtenReviewIsPostedKeptAsTheUsersAndFetchedIntoTheProfile() throws Exception {
        POIDetailActivity activity = POIDetailActivityTest.open();
        activity.findViewById(R.id.artist_detail_review_website_container).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.review_dialog_rating)).setRating(4);
        ((EditText) dialog.findViewById(R.id.review_dialog_title)).setText("Great");
        ((EditText) dialog.findViewById(R.id.review_dialog_text)).setText("Crispy and fresh");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(() -> RetailRoutes.reviews.containsKey("/api/MapPin.svc/reviews?vid=10"));
        assertEquals(1, POIDetailActivityTest.intValue(DatabaseManager.getUserDatabase().rawQuery("SELECT IsTried FROM POISaves WHERE MapPinId=10")));

        final POIDetailActivity again = POIDetailActivityTest.open();
        final ViewGroup written = (ViewGroup) again.findViewById(R.id.profile_written_review_container);
        waitFor(() -> written.getChildCount() == 1);
        assertEquals("Great", ((TextView) written.getChildAt(0).findViewById(R.id.reviewed_title)).getText().toString());
        assertEquals("Crispy and fresh", ((TextView) written.getChildAt(0).findViewById(R.id.reviewed_text)).getText().toString());
        assertEquals("View my review", ((TextView) again.findViewById(R.id.poi_detail_add_to_menu_txt)).getText().toString());
    }
}
