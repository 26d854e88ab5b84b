/*
 * Lets the user pick a gallery image and then, unless the caller asked for pick-only, crops it and
 * returns the result to the caller. Request code 1 is the picker and 2 is the crop screen;
 * onActivityResult routes on both and reports a cancel for anything else.
 */
package com.bridania.master.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

import com.android.camera.CropImage;
import com.bridania.master.AnalyticActivity;
import com.bridania.master.AppResources;
import com.bridania.master.analytics.Analytics;

/**
 * Opens the gallery picker with request code 1 as soon as it is first created.
 */
public class PickAndCropPhotoActivity extends AnalyticActivity {

    private static final String TAG = PickAndCropPhotoActivity.class.getSimpleName();
    /**
     * One pick intent, shared by all instances, aimed at the external image store.
     */
    private static final Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

    private boolean justPickPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        justPickPhoto = getIntent().getBooleanExtra("JustPickPhoto", false);
        // Skipped on recreation, so a second picker is not started.
        if (savedInstanceState == null) this.startActivityForResult(pickIntent, 1);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            final Uri uri = data.getData();
            new StringBuilder("Selected image: ").append(uri);

            // In pick-only mode the chosen URI is returned at once. Otherwise the crop screen
            // opens on it and its square is returned.
            if (justPickPhoto) {
                Intent photoIntent = new Intent();
                photoIntent.setData(uri);
                setResult(Activity.RESULT_OK, photoIntent);
                finish();
            } else {
                Analytics.trackScreen(this, getResources().getString(AppResources.StringRes.analytics_screen_camera_crop_tool));
                // The crop output goes to one fixed file in the cache directory, which each crop
                // overwrites.
                startActivityForResult(new Intent(this, CropImage.class).setData(uri).putExtra("outputFormat", "JPEG")
                        .putExtra("output", Uri.fromFile(new File(getCacheDir(), "cropped.jpg"))), 2);
            }
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            new StringBuilder("Returned from CropImage: ").append(data.getData());
            // The crop screen's result intent is passed back unchanged.
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            // A cancelled pick or crop, or any other request, ends this screen as cancelled.
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }
}
