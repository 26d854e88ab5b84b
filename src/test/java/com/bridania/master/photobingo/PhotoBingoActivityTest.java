/*
 * Drives the photo bingo flow end to end with native graphics: a board cell starts CameraActivity
 * for a result, the camera's capture and crop steps are replayed by hand, and the final result is
 * relayed back to the bingo screen. It then checks the cell shows the photo and its path is kept
 * under BINGO_11, shares the completed card and samples its pixels, and finally starts a new board
 * and checks the saved photo is cleared. Each receiveResult feeds the outcome of the step before
 * it, so their order matters.
 */
package com.bridania.master.photobingo;

import static com.bridania.master.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;

import com.android.camera.CropImage;
import com.bridania.master.AppResources;
import com.bridania.master.camera.CameraActivity;
import com.bridania.master.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoBingoActivityTest {


    @Test
    public void aCellTakesAPhotoAndTheSavedCardCarriesIt() throws Exception {
        // Granted up front because the photo is written to public external storage below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhotoBingoActivity activity = Robolectric.buildActivity(PhotoBingoActivity.class).setup().visible().get();
        Button cell = activity.findViewById(AppResources.IdRes.btn_pos1);
        String prompt = cell.getText().toString();
        assertFalse(prompt.isEmpty());

        cell.performClick();
        // Tapping a cell opens a dialog; its yes button is what starts the camera.
        ShadowDialog.getLatestDialog().findViewById(AppResources.IdRes.photo_bingo_retake_btn_yes).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertTrue(camera.intent.getBooleanExtra("start_for_result", false));

        // The real camera screen takes the photo (into its FileProvider address) and crops it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Built from the very intent the bingo screen sent, so it carries the same extras,
        // including start_for_result.
        CameraActivity cameraActivity = Robolectric.buildActivity(CameraActivity.class, camera.intent).setup().get();
        cameraActivity.onClickCamera(null);
        ShadowActivity.IntentForResult capture = shadowOf(cameraActivity).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the photo itself at the file the capture URI names: Pictures/FestApp
        // plus the URI's last path segment.
        File photo = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FestApp"), output.getLastPathSegment());
        // A solid green 100x100 JPEG makes the photo easy to find again in the shared card.
        Bitmap green = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            green.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Reporting RESULT_OK for the capture is what makes the camera screen start the crop
        // activity next.
        shadowOf(cameraActivity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(cameraActivity).getNextStartedActivityForResult();
        CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop.intent).create().get();
        // The crop result goes back to the camera screen, which then sets its own result; the next
        // line relays that result to the bingo screen.
        shadowOf(cameraActivity).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropImage).getResultIntent());
        shadowOf(activity).receiveResult(camera.intent, shadowOf(cameraActivity).getResultCode(), shadowOf(cameraActivity).getResultIntent());
        // The photo is loaded asynchronously; the cell's background becomes a BitmapDrawable once
        // it is shown.
        waitFor(() -> cell.getBackground() instanceof BitmapDrawable);
        assertEquals("", cell.getText().toString());
        // BINGO_11 holds the path of the photo placed in the first cell.
        assertEquals(photo.getPath(), AppSettings.getPreferences().getString("BINGO_11", null));

        activity.findViewById(AppResources.IdRes.complete_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(AppResources.IdRes.photo_bingo_saved_msg) != null);
        ShadowDialog.getLatestDialog().findViewById(AppResources.IdRes.photo_bingo_saved_btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share chooser wraps the real send intent in EXTRA_INTENT, and that intent's
        // EXTRA_STREAM is the saved card's URI.
        Uri card = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        Bitmap saved = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(card));
        int size = saved.getWidth();
        assertEquals(size, saved.getHeight());
        // The card is square; the point at 90/480 of its side, e.g. (90, 90) on a 480-pixel card,
        // lies in the top-left cell, which must read mostly green, the bounds leaving room for
        // JPEG colour drift.
        int inTopLeftCell = saved.getPixel(size * 90 / 480, size * 90 / 480);
        assertTrue(Color.green(inTopLeftCell) > 200 && Color.red(inTopLeftCell) < 60);

        // New board: reopening Photo bingo shows a fresh board with empty squares
        activity.findViewById(AppResources.IdRes.complete_btn).performClick();
        // Waiting for a showing dialog that has the yes button avoids clicking a view of the
        // previous saved dialog.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(AppResources.IdRes.photo_bingo_saved_btn_yes) != null);
        ShadowDialog.getLatestDialog().findViewById(AppResources.IdRes.photo_bingo_saved_btn_yes).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A newly built activity reads the board afresh: its first cell has a prompt again and
        // BINGO_11 is gone.
        Button fresh = Robolectric.buildActivity(PhotoBingoActivity.class).setup().get().findViewById(AppResources.IdRes.btn_pos1);
        assertFalse(fresh.getText().toString().isEmpty());
        assertEquals(null, AppSettings.getPreferences().getString("BINGO_11", null));
    }
}
