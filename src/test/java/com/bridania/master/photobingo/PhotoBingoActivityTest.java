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
import android.widget.Button;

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

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoBingoActivityTest {


    @Test
    public void aCellTakesAPhotoAndTheSavedCardCarriesIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhotoBingoActivity activity = Robolectric.buildActivity(PhotoBingoActivity.class).setup().visible().get();
        Button cell = activity.findViewById(AppResources.IdRes.btn_pos1);
        String prompt = cell.getText().toString();
        assertFalse(prompt.isEmpty());

        cell.performClick();
        ShadowDialog.getLatestDialog().findViewById(AppResources.IdRes.photo_bingo_retake_btn_yes).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertTrue(camera.intent.getBooleanExtra("start_for_result", false));

        Bitmap green = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        File photo = new File(activity.getCacheDir(), "cell.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            green.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> cell.getBackground() instanceof BitmapDrawable);
        assertEquals("", cell.getText().toString());
        assertEquals(photo.getPath(), AppSettings.getPreferences().getString("BINGO_11", null));

        activity.findViewById(AppResources.IdRes.complete_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(AppResources.IdRes.photo_bingo_saved_msg) != null);
        ShadowDialog.getLatestDialog().findViewById(AppResources.IdRes.photo_bingo_saved_btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Uri card = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        Bitmap saved = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(card));
        int size = saved.getWidth();
        assertEquals(size, saved.getHeight());
        int inTopLeftCell = saved.getPixel(size * 90 / 480, size * 90 / 480);
        assertTrue(Color.green(inTopLeftCell) > 200 && Color.red(inTopLeftCell) < 60);
    }
}
