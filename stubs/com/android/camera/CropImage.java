// Stand-in for the crop screen of the android-cropimage library (com.android.camera.CropImage).
// It has no crop frame to drag: it takes the largest centred area of the asked aspect ratio from
// the image in the intent's data, scales it to outputX x outputY, writes it to the "output" Uri in
// the asked format and quality, and answers RESULT_OK with the output Uri as the result's action,
// as the library does. A read or write failure answers RESULT_CANCELED.
package com.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;

public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri saveUri = intent.getParcelableExtra("output");
        try {
            InputStream in = getContentResolver().openInputStream(intent.getData());
            Bitmap source = BitmapFactory.decodeStream(in);
            in.close();
            int aspectX = intent.getIntExtra("aspectX", 1);
            int aspectY = intent.getIntExtra("aspectY", 1);
            int width = Math.min(source.getWidth(), source.getHeight() * aspectX / aspectY);
            int height = width * aspectY / aspectX;
            int left = (source.getWidth() - width) / 2;
            int top = (source.getHeight() - height) / 2;
            // Always scales the centred area to outputX by outputY and reads none of the scale,
            // scaleUpIfNeeded, circleCrop or noFaceDetection extras, all of which the library's
            // crop screen honours.
            Bitmap cropped = Bitmap.createBitmap(intent.getIntExtra("outputX", width), intent.getIntExtra("outputY", height), Bitmap.Config.ARGB_8888);
            new Canvas(cropped).drawBitmap(source, new Rect(left, top, left + width, top + height),
                    new Rect(0, 0, cropped.getWidth(), cropped.getHeight()), null);
            OutputStream out = getContentResolver().openOutputStream(saveUri);
            cropped.compress(Bitmap.CompressFormat.valueOf(intent.getStringExtra("outputFormat")), intent.getIntExtra("outputQuality", 100), out);
            out.close();
            setResult(RESULT_OK, new Intent(saveUri.toString()));
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
