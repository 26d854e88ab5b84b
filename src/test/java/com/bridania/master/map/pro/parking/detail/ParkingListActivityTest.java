/*
 * Inserts parking lots as rows of the app database's Alerts table, then drives ParkingListActivity
 * and ParkingDetailActivity under Robolectric. The screens fill in after setup, so each test
 * polls: it sleeps, idles the main looper and checks again, either inline or through
 * MainLooper.waitFor. texts flattens every TextView under a view into one "|"-separated string,
 * and the tests search that string for names, addresses and descriptions. The list test finds the
 * East Lot row, checks that no West Lot text comes before it, taps the row, and builds the detail
 * screen from the intent that the tap started.
 */
package com.bridania.master.map.pro.parking.detail;

import static com.bridania.master.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.database.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The parking list sorted by name; a tapped lot opens its detail with the lot's description and address. */
@RunWith(RobolectricTestRunner.class)
public class ParkingListActivityTest {

    @Test
    public void listsTheLotsAndOpensALotsDetail() throws Exception {
        addLot(1, "West Lot", "9 Fair Rd", "Grass lot by the barns");
        addLot(2, "East Lot", "1 Gate Ave", "Paved lot, free");

        ParkingListActivity activity = Robolectric.buildActivity(ParkingListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The loop ends once the adapter reports 3 or more items, or after 300 rounds of 10 ms
        // (about 3 s); it asserts nothing on a timeout, and the lookups below fail instead.
        for (int i = 0; i < 300 && (list.getAdapter() == null || list.getAdapter().getCount() < 3); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // populateItems lays the rows out as child views, so getChildAt returns a row for each
        // adapter position.
        shadowOf(list).populateItems();
        // east stays -1 when no row shows "East Lot", and that makes the assert below fail.
        int east = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The east < 0 guard keeps the first matching row, not the last.
            if (east < 0 && texts(list.getChildAt(i)).contains("East Lot")) {
                east = i;
            }
        }
        // Name order means the text before the first "East Lot" must not contain "West Lot". The
        // east >= 0 check comes first and short-circuits, so indexOf never returns -1 into
        // substring.
        assertTrue(east >= 0 && !texts(list).substring(0, texts(list).indexOf("East Lot")).contains("West Lot"));
        shadowOf(list).performItemClick(east);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        // The tapped row is lot 2 from addLot above, and it is passed as the "ModelId" long extra;
        // the -1 default makes a missing extra fail.
        assertEquals(2L, detail.getLongExtra("ModelId", -1));

        // The detail screen is built from the exact intent the list started, so the test also
        // covers the extras the list puts on it.
        ParkingDetailActivity lot = Robolectric.buildActivity(ParkingDetailActivity.class, detail).setup().get();
        String shown = "";
        // The decor view's text is read again on each round, for up to 300 rounds of 10 ms, until
        // the description appears.
        for (int i = 0; i < 300 && !shown.contains("Paved lot, free"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            shown = texts(lot.getWindow().getDecorView());
        }
        // The shown text is the assert message, so a failure prints what was on screen.
        assertTrue(shown, shown.contains("Paved lot, free") && shown.contains("1 Gate Ave"));
    }

    /** A lot's review with text but no title shows on the lot's detail. */
    @Test
    public void aLotsDetailShowsAReviewWithoutATitle() throws Exception {
        addLot(1, "West Lot", "9 Fair Rd", "Grass lot by the barns");
        // The review is tied to lot 1 through AlertId and has no Title value.
        ContentValues review = new ContentValues();
        review.put("ReviewId", 5);
        review.put("AlertId", 1);
        review.put("Rating", 4);
        review.put("ReviewText", "Shady and close");
        review.put("CreatedDate", 1000);
        DatabaseManager.getAppDatabase().insert("Review", review);

        ParkingDetailActivity lot = Robolectric.buildActivity(ParkingDetailActivity.class, new Intent().putExtra("ModelId", 1L)).setup().get();
        // The condition is checked again against the whole window's text until the review text
        // appears.
        waitFor(() -> texts(lot.getWindow().getDecorView()).contains("Shady and close"));
    }

    @Test
    public void aRecreatedLotsDetailStillShowsTheLot() throws Exception {
        addLot(1, "West Lot", "9 Fair Rd", "Grass lot by the barns");

        // recreate() rebuilds the detail screen after setup, so the lot must be loaded again from
        // the same "ModelId" extra.
        ParkingDetailActivity lot = Robolectric.buildActivity(ParkingDetailActivity.class, new Intent().putExtra("ModelId", 1L)).setup().recreate().get();
        waitFor(() -> texts(lot.getWindow().getDecorView()).contains("Grass lot by the barns"));
    }

    /**
     * The id goes into AlertId, and the same number is later used as the "ModelId" extra; every
     * lot gets the same coordinates.
     */
    private static void addLot(long id, String name, String address, String description) {
        ContentValues v = new ContentValues();
        v.put("AlertId", id);
        v.put("Name", name);
        v.put("Address", address);
        v.put("Description", description);
        v.put("Latitude", 41.6);
        v.put("Longitude", -90.4);
        DatabaseManager.getAppDatabase().insert("Alerts", v);
    }

    /**
     * A TextView, including subclasses such as Button and EditText, returns its own text plus "|"
     * and is not searched further. A ViewGroup joins its children's results in child order, and
     * any other view gives "". For example, a group holding TextViews "A" and "B" gives "A|B|".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
