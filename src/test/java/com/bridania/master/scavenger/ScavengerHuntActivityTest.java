/*
 * Tests the scavenger hunt in PoiExploreActivity, using the taqueria data plus a Corn Dogs place
 * and hunt rows that put items 100 and 101 under sub type 1. The first test goes through the start
 * dialog, then uses scan to tap a row's scan button and return a scanner result. It checks the
 * success page after a matching code, the "Wrong spot" dialog after a mismatched one, and the
 * scans recorded in AppSettings.getScavengerHuntState. The second test marks a code scanned,
 * redeems from the page the header opens, and checks that the header no longer opens that page.
 */
package com.bridania.master.scavenger;

import static com.bridania.master.retail.RetailTestData.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.retail.PoiExploreActivity;
import com.bridania.master.retail.RetailTestData;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.settings.SettingsActivity;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScavengerHuntActivityTest {

    @Test
    public void scanningAPoisCodeMarksItFoundAndAnotherCodeFails() {
        RetailTestData.taqueria();
        Database db = DatabaseManager.getAppDatabase();
        insert(db, "POI", "MapPinId", 11, "MapPinName", "Corn Dogs");
        insert(db, "MapPinItem", "MapPinItemId", 101, "MapPinId", 11, "MapPinItemName", "Corn Dog");
        insert(db, "SubType", "SubTypeId", 1, "SubTypeName", "Hunt");
        // Items 100 and 101 are both placed under sub type 1, named "Hunt".
        insert(db, "MapPinItemType", "MapPinItemTypeId", 1, "MapPinItemId", 100, "SubTypeId", 1);
        insert(db, "MapPinItemType", "MapPinItemTypeId", 2, "MapPinItemId", 101, "SubTypeId", 1);

        PoiExploreActivity activity = Robolectric.setupActivity(PoiExploreActivity.class);
        // The first visit shows a start dialog, and the test drives its buttons directly.
        Dialog start = ShadowDialog.getLatestDialog();
        start.findViewById(R.id.poi_explore_start_dialog_facebook_btn).performClick();
        // The facebook button starts SettingsActivity; the dialog is asserted closed only after
        // the continue button is tapped.
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        start.findViewById(R.id.poi_explore_start_dialog_connect_btn).performClick();
        start.findViewById(R.id.poi_explore_start_dialog_continue_btn).performClick();
        assertFalse(start.isShowing());

        // Row 1 is scanned with code "10". The flipper moves to page 1, the unlocked item reads
        // "the Taco Stand", and place 10 is recorded as scanned.
        scan(activity, 1, "10");
        ViewFlipper pages = (ViewFlipper) activity.findViewById(R.id.poi_explore_view_flipper);
        assertEquals(1, pages.getDisplayedChild());
        assertEquals("the Taco Stand", ((TextView) activity.findViewById(R.id.scan_success_unlocked_item)).getText().toString());
        assertTrue(AppSettings.getScavengerHuntState().isScanned(10));

        activity.onClickSkipPost(null);
        // Row 2 is scanned with the same code "10", and the test expects it to fail: the flipper
        // returns to page 0, a "Wrong spot" alert appears, and place 11 is not recorded.
        scan(activity, 2, "10");
        assertEquals(0, pages.getDisplayedChild());
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Wrong spot", shadowOf(failed).getTitle().toString());
        assertFalse(AppSettings.getScavengerHuntState().isScanned(11));

        // The hunt was started: a later visit has no start dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.setupActivity(PoiExploreActivity.class);
        // Comparing shown-dialog counts before and after catches any new dialog, whichever one
        // getLatestDialog would return.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aRedeemedRewardCannotBeRedeemedAgain() {
        RetailTestData.taqueria();
        PoiExploreActivity activity = Robolectric.setupActivity(PoiExploreActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.poi_explore_start_dialog_continue_btn).performClick();
        // markScanned is given the code as the string "10", while isScanned in the first test
        // takes the number 10.
        AppSettings.getScavengerHuntState().markScanned("10");
        ViewFlipper pages = (ViewFlipper) activity.findViewById(R.id.poi_explore_view_flipper);

        // With code 10 scanned, the header tap moves the flipper to page 2.
        activity.onClickHeader(null);
        assertEquals(2, pages.getDisplayedChild());
        activity.onClickRedeem(null);
        // The redeem alert's negative button is the one tapped. The looper is then idled so any
        // work it posted runs before the page is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pages.getDisplayedChild());
        // A second header tap stays on page 0, so the redeemed reward's page does not open again.
        activity.onClickHeader(null);
        assertEquals(0, pages.getDisplayedChild());
    }

    /** Taps the scan button of a list row, then gives the scanner's result. */
    private static void scan(PoiExploreActivity activity, int row, String code) {
        ListView list = (ListView) activity.findViewById(R.id.poi_explore_list_view);
        // The row view is built straight from the adapter with no recycled view, so the row does
        // not need to be laid out in the list to be tapped.
        list.getAdapter().getView(row, null, list).findViewById(R.id.poi_list_item_scan).performClick();
        // The tap must start the scanner for a result; the intent's target and its ZXing SCAN
        // action are checked before the reply is sent.
        ShadowActivity.IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
        assertEquals("com.google.zxing.client.android.SCAN", scanner.intent.getAction());
        // The result is delivered for the same intent that was started, with RESULT_OK and the
        // code under the "SCAN_RESULT" extra.
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
    }
}
