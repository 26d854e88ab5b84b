// Stand-in for CropImageIntentBuilder of the android-cropimage library (com.android.camera), which
// the tree called under its shrunk name b_2: the crop options CameraActivity puts into the intent.
package com.android.camera;

import android.graphics.Bitmap;
import android.net.Uri;

public class CropImageIntentBuilder {
    public boolean scale = true;
    public boolean scaleUpIfNeeded = true;
    public boolean doFaceDetection = true;
    public boolean circleCrop = false;
    public String outputFormat = Bitmap.CompressFormat.JPEG.name();
    public int outputQuality = 100;
    public Uri sourceImage;
    public Bitmap bitmap;
    public int outlineColor;
    public int outlineCircleColor;
    /**
     * Fixed at 1:1 in this stub, whereas the library's builder also has a constructor that takes
     * aspectX and aspectY.
     */
    public final int aspectX = 1;
    public final int aspectY = 1;
    public final int outputX;
    public final int outputY;
    public final Uri saveUri;

    public CropImageIntentBuilder(int outputX, int outputY, Uri saveUri) {
        this.outputX = outputX;
        this.outputY = outputY;
        this.saveUri = saveUri;
    }
}
