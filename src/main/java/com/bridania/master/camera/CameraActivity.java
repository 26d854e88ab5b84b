/*
 * Lets the user get an image from the camera app, the gallery, or an image handed to the activity,
 * then sends it to a crop screen and on to either the caller or FilterActivity. Every source ends
 * as a JPEG file in a folder under the public Pictures directory, whose Uri is kept in imageUri.
 * onActivityResult is the hub: a pick or capture result fixes rotation and calls startCrop, and
 * the crop result is returned with setResult or passed on. imageUri and openedFromOutside survive
 * recreation through the saved-state bundle.
 */
package com.bridania.master.camera;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.util.PermissionUtils;
import com.android.camera.CropImage;
import com.android.camera.CropImageIntentBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the CameraPreview's CameraProvider, so the preview gets its camera through openCamera.
 */
public class CameraActivity extends BaseActivity implements CameraPreview.CameraProvider {

    private static final String TAG = CameraActivity.class.getSimpleName();

    /**
     * Request codes that onActivityResult switches on, one for each screen started for a result.
     */
    private final static int CROP_IMAGE = 2;
    private final static int PICK_IMAGE = 3;
    private final static int CAMERA_RESULT = 100;

    /**
     * Static, so shared by every instance; onCreate sets both before any decode or crop, and
     * decodeSampledBitmap and startCrop read them.
     */
    private static int maxWidth, maxHeight;

    /**
     * The file Uri of the image being worked on; each capture or pick replaces it, and it is saved
     * as "image_name" across recreation.
     */
    private Uri imageUri;
    private boolean startForResult;
    /**
     * True when the activity started with an image type; a cancelled crop then finishes the
     * activity, and the flag is passed to FilterActivity.
     */
    private boolean openedFromOutside = false;

    public static Intent newIntent(Context context) {
        return new Intent(context, CameraActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.camera_activity);
        // The live preview shows what the camera sees; the photo itself is taken by the camera app.
        ((CameraPreview) findViewById(R.id.camera_preview)).setCallback(this);

        setTitle(R.string.camera_title);

        Intent intent = getIntent();
        // start_for_result decides whether a finished crop goes back to the caller or on to
        // FilterActivity.
        startForResult = BundleUtils.getValueOrDefault("start_for_result", false, intent.getExtras());
        maxWidth = getResources().getDisplayMetrics().widthPixels;
        maxHeight = getResources().getDisplayMetrics().widthPixels;
        // Only a fresh start with an image MIME type, for example "image/jpeg", copies the
        // incoming data and crops it at once; a recreated activity skips this and restores the
        // saved Uri instead.
        if (savedInstanceState == null && intent.getType() != null && (intent.getType().indexOf("image/") != -1)) {
            imageUri = copyImageToFile(intent.getData());
            openedFromOutside = true;
            startCrop(imageUri);
        } else if (savedInstanceState != null && savedInstanceState.getString("image_name") != null) {
            imageUri = Uri.parse(savedInstanceState.getString("image_name"));
            openedFromOutside = savedInstanceState.getBoolean("opened_from_outside");
        }

        // Both bounds come from the screen width (set above, before the first crop), so decoding
        // targets a square the width of the screen.

        List<String> permData = new ArrayList<>();
        List<String> permissions = new ArrayList<>();

        // checkPermission appends each missing permission to permissions, so the request below
        // asks only for those not yet granted; permData only holds labels that decide whether to
        // ask.
        if (!checkPermission(permissions, android.Manifest.permission.CAMERA)) {
            permData.add("Camera");
        }
        if (!checkPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permData.add("Write Storage");
        }
        if (permissions.size() > 0 && permData.size() > 0) {
            // Request code 124 is answered in onRequestPermissionsResult, which finishes the
            // activity unless both are granted.
            ActivityCompat.requestPermissions(CameraActivity.this, permissions.toArray(new String[permissions.size()]), 124);
        }

    }


    @Override
    public void onClickCamera(View v) {
        // A fresh timestamped Uri is stored before launch, because the camera app writes the photo
        // to EXTRA_OUTPUT and onActivityResult reads it back through this.imageUri.
        imageUri = createOutputUri();
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(cameraIntent, CAMERA_RESULT);
    }

    /**
     * The back camera for the live preview, or null while it can't be opened (no permission yet,
     * or in use by another app).
     */
    @Override
    public Camera openCamera() {
        try {
            // Camera.open throws RuntimeException when the camera can't be had; returning null
            // lets CameraPreview retry on its next surface change.
            return Camera.open();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void onClickPhotos(View v) {
        // The picked image's content Uri comes back as the result data under PICK_IMAGE.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PICK_IMAGE);
    }

    /**
     * Returns true when granted; otherwise adds the permission to the list and returns false, so
     * one pass collects every missing permission.
     */
    private boolean checkPermission(List<String> permissions, String permission) {
        boolean flag = true;
        if (ContextCompat.checkSelfPermission(CameraActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(permission);
            flag = false;
        }
        return flag;
    }


    /**
     * Copies an image Uri into a new file from createOutputUri, decoded at reduced size and turned
     * upright. Errors while writing are only logged and the new Uri is still returned; an
     * exception elsewhere, such as when no output file can be made, yields null.
     */
    private Uri copyImageToFile(Uri uri) {
        Uri newUri = null;
        try {
            Bitmap image = decodeSampledBitmap(uri);
            // The media store gives degrees, for example 90, and preRotate turns the bitmap by
            // that amount; 0 means no rotation is needed.
            int orientation = orientationOf(uri);
            if (image != null && orientation != 0) {
                Matrix mtx = new Matrix();
                mtx.preRotate(orientation);
                // createBitmap with the matrix returns a new rotated bitmap; a 90-degree turn
                // makes a 2000x1500 bitmap 1500x2000.
                image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), mtx, false);
            }
            newUri = createOutputUri();
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(fileOf(newUri));
                // Quality 100 is the JPEG maximum, keeping loss from this re-encode as low as the
                // format allows.
                image.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            newUri = null;
        }
        return newUri;
    }

    /**
     * Reads the ORIENTATION column of the image's first row; any exception or an empty result
     * gives 0, which callers treat as no rotation.
     */
    private int orientationOf(Uri uri) {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Uri cropImageUri = null;
        if (data != null) {
            String action = data.getAction();
            if (action != null) {
                // The crop screen reports its output Uri as the result's action string, so it is
                // parsed here before the request code is checked.
                cropImageUri = Uri.parse(action);
            }
            data.getData();
        }


        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // PICK_IMAGE has no break: after the picked image is copied into a file, control
                // falls through to CAMERA_RESULT, which checks its rotation and starts the crop. A
                // failed copy breaks out, so no crop starts.
                case PICK_IMAGE:
                    if (data != null && data.getData() != null) {
                        imageUri = copyImageToFile(data.getData());
                        if (imageUri == null) {
                            break;
                        }
                    }
                case CAMERA_RESULT:
                    // This local shadows the field for the rotation step; startCrop below reads
                    // the field, which holds the same Uri.
                    Uri imageUri = this.imageUri;
                    try {
                        // fileOf maps the Uri back to its file, since ExifInterface is given a
                        // path here.
                        ExifInterface exif = new ExifInterface(fileOf(imageUri).getPath());
                        int rotation = 0;
                        // Only the three pure rotation tags are handled; any other value, mirrored
                        // ones included, leaves rotation at 0 and the file untouched.
                        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotation = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotation = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotation = 270;
                                break;
                        }
                        if (rotation != 0) {
                            // The rotated bitmap, decoded within the screen-width bounds,
                            // overwrites the same file so the crop screen gets an upright image.
                            Bitmap image = decodeSampledBitmap(imageUri);
                            int w = image.getWidth();
                            int h = image.getHeight();
                            Matrix mtx = new Matrix();
                            mtx.preRotate(rotation);
                            image = Bitmap.createBitmap(image, 0, 0, w, h, mtx, false);
                            FileOutputStream fileOutputStream = null;
                            try {
                                fileOutputStream = new FileOutputStream(fileOf(imageUri));
                                image.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (fileOutputStream != null) {
                                    try {
                                        fileOutputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Reached for camera shots and successful picks alike, even when reading the
                    // EXIF data failed.
                    startCrop(this.imageUri);
                    break;
                case CROP_IMAGE:
                    // The caller receives this.imageUri as EXTRA_STREAM and its file as data, whose
                    // path the caller reads. The crop URI from the action is not used here.
                    if (startForResult) {
                        Intent result = new Intent();
                        result.putExtra(Intent.EXTRA_STREAM, this.imageUri);
                        result.setData(Uri.fromFile(fileOf(this.imageUri)));
                        setResult(RESULT_OK, result);
                        finish();
                        break;
                    }
                    // Without start_for_result, the crop's output Uri goes to FilterActivity with
                    // the AutoSave extra and openedFromOutside, and this activity closes; with no
                    // crop Uri nothing happens.
                    if (cropImageUri != null){
                        Intent filterActivityIntent = FilterActivity.createIntent(this, cropImageUri, getIntent().getBooleanExtra("AutoSave", false), openedFromOutside);
                        startActivity(filterActivityIntent);
                        finish();
                    }
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                // A cancelled crop deletes the working file behind imageUri; only an activity
                // started with an image then closes, otherwise the user stays on the camera
                // screen.
                case CROP_IMAGE:
                    if (imageUri != null) {
                        File file = fileOf(imageUri);
                        file.delete();
                    }
                    if (openedFromOutside) {
                        finish();
                    }
                    break;
            }
        }
    }

    /**
     * Wraps a new timestamped file as a Uri: a plain file Uri below API 24, and from 24 on a
     * FileProvider Uri with authority package name plus ".provider", since file Uris can't be
     * shared with other apps there.
     */
    private Uri createOutputUri() {
        Uri output;
        if (Build.VERSION.SDK_INT < 24) {
            output = Uri.fromFile(createImageFile());
        } else {
            Context context = this;
            context = context.getApplicationContext();
            output = FileProvider.getUriForFile(this, context.getPackageName() + ".provider", createImageFile());
        }
        return output;
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, the second decodes with a
     * power-of-two sample size so the bitmap is not far larger than the bounds. RGB_565 uses 2
     * bytes per pixel instead of 4. Returns null if either pass throws.
     */
    private Bitmap decodeSampledBitmap(Uri uri) {
        Bitmap image = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, o);

            o.inSampleSize = calculateInSampleSize(o, maxWidth, maxHeight);
            o.inPreferredConfig = Bitmap.Config.RGB_565;
            o.inJustDecodeBounds = false;

            image = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, o);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Doubles the sample size while both halved dimensions divided by it still exceed the bounds.
     * For 4000x3000 and 1080x1080 bounds the halves are 2000 and 1500; at 1 both exceed, so it
     * becomes 2; at 2, 1000 is not above 1080, so 2 is returned and decoding gives 2000x1500.
     */
    private static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * The file behind a Uri of createOutputUri: a file Uri's path is the file, while a FileProvider
     * Uri (API 24 on) only ends with its name.
     */
    private static File fileOf(Uri uri) {
        return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FestApp"), uri.getLastPathSegment());
    }

    /**
     * Returns null when external storage isn't mounted or the folder can't be made. Names have
     * second resolution, so two calls within one second give the same path.
     */
    private static File createImageFile() {
        File imageFile = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FestApp");
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    dir = null;
                }
            }
            if (dir != null) {
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                imageFile = new File(dir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
            }
        }
        return imageFile;
    }

    /**
     * Copies the builder's defaults, sized to maxWidth by maxHeight, into the extras the CropImage
     * activity reads, with the app's main colour as outline and the given Uri as source data.
     */
    private void startCrop(Uri imageUri) {
        CropImageIntentBuilder options = new CropImageIntentBuilder(maxWidth, maxHeight, imageUri);
        options.outlineColor = getResources().getColor(R.color.main_fest_color);
        options.sourceImage = imageUri;

        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("aspectX", options.aspectX);
        intent.putExtra("aspectY", options.aspectY);

        intent.putExtra("outputX", options.outputX);
        intent.putExtra("outputY", options.outputY);

        intent.putExtra("output", options.saveUri);
        intent.putExtra("scale", options.scale);
        intent.putExtra("scaleUpIfNeeded", options.scaleUpIfNeeded);

        intent.putExtra("noFaceDetection", !options.doFaceDetection);
        intent.putExtra("circleCrop", options.circleCrop);

        intent.putExtra("outputFormat", options.outputFormat);
        intent.putExtra("outputQuality", options.outputQuality);

        intent.putExtra("outlineColor", options.outlineColor);
        intent.putExtra("outlineCircleColor", options.outlineCircleColor);

        if (options.bitmap != null) {
            intent.putExtra("data", options.bitmap);
        }
        if (options.sourceImage != null) {
            intent.setData(options.sourceImage);
        }

        startActivityForResult(intent, CROP_IMAGE);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (imageUri != null) {
            // Stored as a string and parsed back in onCreate; openedFromOutside is saved every
            // time.
            outState.putString("image_name", imageUri.toString());
        }
        outState.putBoolean("opened_from_outside", openedFromOutside);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 124: {
                // Both permissions are checked again rather than read from grantResults, and the
                // activity finishes unless both are granted.
                boolean storage = PermissionUtils.hasStoragePermission(CameraActivity.this);
                boolean camera = ContextCompat.checkSelfPermission(CameraActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                if (!(storage && camera)) {
                    Toast.makeText(CameraActivity.this, "Some Permission is Denied", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
