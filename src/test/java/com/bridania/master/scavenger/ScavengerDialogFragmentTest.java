/*
 * Drives the scavenger post dialog in camera mode against the local test backend. A temp file of
 * known bytes is passed in as a file URI, the dialog uploads it, and its text box should end with
 * the image link. The backend records each upload in RetailRoutes.images, and the link path uses
 * that list position. The backend is stopped in finally so a failed assertion does not leave it
 * running.
 */
package com.bridania.master.scavenger;

import static com.bridania.master.MainLooper.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.bridania.backend.FestBackend;
import com.bridania.backend.RetailRoutes;
import com.bridania.master.R;
import com.bridania.master.retail.RetailTestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ScavengerDialogFragmentTest {

    @Test
    public void postFromTheCameraUploadsThePictureAndAddsItsLink() throws Exception {
        FestBackend backend = RetailTestData.backend();
        try {
            // The bytes follow i * 7, wrapped to a byte, so the upload can be compared byte for
            // byte and not only by length.
            byte[] picture = new byte[1000];
            for (int i = 0; i < picture.length; i++) {
                picture[i] = (byte) (i * 7);
            }
            File file = File.createTempFile("photo", ".jpg");
            Files.write(file.toPath(), picture);

            ScavengerDialogFragment dialog = new ScavengerDialogFragment();
            Bundle args = new Bundle();
            args.putBoolean("fromcamera", true);
            args.putString("url", Uri.fromFile(file).toString());
            args.putString("message", "Found it");
            dialog.setArguments(args);
            FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
            dialog.show(host.getSupportFragmentManager(), null);
            // Runs the pending show transaction now, so getView() on the next line is not null.
            host.getSupportFragmentManager().executePendingTransactions();

            final EditText text = (EditText) dialog.getView().findViewById(R.id.post_status_activity_edit_box);
            // The upload runs asynchronously, so the test polls until the link appears in the
            // text.
            waitFor(() -> text.getText().toString().contains("/img/"));
            // The last entry is this upload, and its index forms the link; a first upload at index
            // 0 gives a link ending in "/img/0".
            int index = RetailRoutes.images.size() - 1;
            assertArrayEquals(picture, RetailRoutes.images.get(index));
            // The text keeps the "message" argument, then one space, then the full link.
            assertEquals("Found it " + backend.baseUrl() + "/img/" + index, text.getText().toString());
        } finally {
            backend.stop();
        }
    }
}
