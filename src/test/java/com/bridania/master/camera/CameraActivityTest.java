/*
 * Checks the photo paths end to end with real bitmap pixels. A camera shot with a sideways EXIF
 * tag is turned upright, cropped to a square as wide as the screen and handed to the filter
 * screen. A filter from the database is drawn over it, saved back to the same picture and shared.
 * A picked gallery photo is cropped to its centre square and returned, and the live preview opens
 * the camera and takes the pictures' aspect. Each path is driven by delivering the results the
 * camera, gallery and crop screens would return.
 */
package com.bridania.master.camera;

import static com.bridania.master.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import com.android.camera.CropImage;
import com.bridania.master.AppResources;
import com.bridania.master.database.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Native graphics mode gives bitmaps real pixels, which every colour check here reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {


    private static Bitmap read(Activity activity, Uri uri) throws Exception {
        // Decoding through the content resolver accepts both file and content URIs, and the stream
        // is closed after decoding.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Before
    public void cameraAndStorage() {
        // Every test starts with camera and storage permissions granted and external storage
        // reported as mounted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** A photo taken sideways (EXIF 90): the camera writes it 200 wide, 100 high, red on top, blue below. */
    private static void takeSidewaysPhoto(File file) throws Exception {
        // The bitmap is blue everywhere first; setPixels then overwrites rows 0 to 49 across the
        // full width of 200 (offset 0, stride 200), leaving rows 50 to 99 blue.
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        photo.setPixels(redPixels(200 * 50), 0, 200, 0, 0, 200, 50);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps JPEG colour drift small, and the colour checks still allow margins
            // such as above 200 and below 60.
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The orientation tag is added after the JPEG is written, and saveAttributes writes it
        // back into the same file.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
    }

    private static int[] redPixels(int n) {
        int[] pixels = new int[n];
        java.util.Arrays.fill(pixels, Color.RED);
        return pixels;
    }

    /** Camera, then crop: returns the intent CameraActivity starts FilterActivity with. */
    private static Intent takeAndCrop() throws Exception {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // A null view is passed as the click handler's argument; the handler starts the capture
        // intent for a result.
        camera.onClickCamera(null);
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo goes where the camera app would put it: the FestApp folder under the public
        // Pictures directory, named by the output URI's last segment.
        File file = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FestApp"), output.getLastPathSegment());
        takeSidewaysPhoto(file);
        // The capture result is delivered only after the file exists, as it would be from a real
        // camera app.
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);

        // Straightened: now 100 wide, 200 high, the red half on the right.
        Bitmap upright = BitmapFactory.decodeFile(file.getPath());
        assertEquals(100, upright.getWidth());
        assertEquals(200, upright.getHeight());
        // A 90 degree clockwise turn makes the top rows the right columns, so at mid height y 100,
        // x 80 falls in the red half and x 20 in the blue half.
        assertTrue(Color.red(upright.getPixel(80, 100)) > 200 && Color.blue(upright.getPixel(20, 100)) > 200);

        ShadowActivity.IntentForResult crop = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        // The crop screen is only created, not shown: its result is already set by then, as the
        // next line checks.
        CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop.intent).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropImage).getResultCode());
        // The crop result goes back to the camera screen, which then starts the filter screen.
        shadowOf(camera).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropImage).getResultIntent());

        Intent filter = shadowOf(camera).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        return filter;
    }

    @Test
    public void aPhotoIsStraightenedAndCroppedToAScreenWideSquare() throws Exception {
        Intent filter = takeAndCrop();
        // Built but not set up: the activity serves only to read the cropped image through its
        // content resolver.
        FilterActivity activity = Robolectric.buildActivity(FilterActivity.class, filter).get();
        Bitmap cropped = read(activity, (Uri) filter.getParcelableExtra("Data"));
        // The crop is a square whose sides both equal the screen's widthPixels.
        int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, cropped.getWidth());
        assertEquals(width, cropped.getHeight());
        // Samples at mid height, a quarter in from each side: the left half must be blue and the
        // right half red, as in the upright photo.
        int left = cropped.getPixel(width / 4, width / 2);
        int right = cropped.getPixel(width * 3 / 4, width / 2);
        assertTrue(Color.blue(left) > 200 && Color.red(left) < 60);
        assertTrue(Color.red(right) > 200 && Color.blue(right) < 60);
    }

    @Test
    public void aFilterFromTheFestivalIsDrawnOverThePhotoSavedAndShared() throws Exception {
        ContentValues filterRow = new ContentValues();
        // Two filters are inserted, each with one full-opacity colour overlay on layer 1.
        filterRow.put("FilterId", 7);
        filterRow.put("FilterName", "Rosy");
        filterRow.put("JsonArrayIndexColumn", 0);
        DatabaseManager.getAppDatabase().insert("Filters", filterRow);
        ContentValues overlay = new ContentValues();
        overlay.put("FilterId", 7);
        overlay.put("BlendMode", "Multiply");
        overlay.put("Color", "#FF0000");
        overlay.put("Opacity", 1.0);
        overlay.put("Layer", 1);
        DatabaseManager.getAppDatabase().insert("ColorOverlays", overlay);
        // A filter whose blend mode the app does not know: listed last, drawn plainly.
        filterRow.put("FilterId", 8);
        // The same ContentValues objects are reused, and only the id and the overlay fields
        // change.
        DatabaseManager.getAppDatabase().insert("Filters", filterRow);
        overlay.put("FilterId", 8);
        overlay.put("BlendMode", "Sparkle");
        overlay.put("Color", "#00FF00");
        DatabaseManager.getAppDatabase().insert("ColorOverlays", overlay);

        Intent filter = takeAndCrop();
        Uri photo = filter.getParcelableExtra("Data");
        ActivityController<FilterActivity> controller = Robolectric.buildActivity(FilterActivity.class, filter).setup().visible();
        FilterActivity activity = controller.get();
        RecyclerView strip = activity.findViewById(AppResources.IdRes.filter_list);
        // The strip fills in asynchronously. It must end with three items, and the clicks below
        // rely on filters 7 and 8 sitting at positions 1 and 2.
        waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 3);
        // Measuring and laying out in a 320 by 100 box makes the strip bind its view holders;
        // without it findViewHolderForAdapterPosition returns null.
        strip.measure(0, 0);
        strip.layout(0, 0, 320, 100);
        strip.findViewHolderForAdapterPosition(2).itemView.performClick();
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(AppResources.IdRes.filter_preview)).getDrawable()).getBitmap();
        // The unknown mode draws its green overlay plainly at full opacity, so the preview's left
        // quarter is pure green rather than the photo's blue.
        assertEquals(Color.GREEN, shown.getPixel(shown.getWidth() / 4, shown.getWidth() / 2));
        // The Multiply filter is the one then saved.
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.findViewById(AppResources.IdRes.filter_save).performClick();
        // The save finishes only once posted work runs, so the looper is idled before the file is
        // read.
        ShadowLooper.idleMainLooper();

        // The filtered image is read back from the same URI the crop produced.
        Bitmap saved = read(activity, photo);
        int width = saved.getWidth();
        int left = saved.getPixel(width / 4, width / 2);
        int right = saved.getPixel(width * 3 / 4, width / 2);
        // Multiply takes the product of each channel: blue (0, 0, 255) times red (255, 0, 0) is
        // black, while red times red stays red on the right.
        assertTrue("blue times red is dark", Color.blue(left) < 60 && Color.red(left) < 60);
        assertTrue(Color.red(right) > 200);

        activity.findViewById(AppResources.IdRes.filter_share).performClick();
        // The share dialog's button starts a chooser whose wrapped intent must carry the saved
        // photo's URI as its stream.
        ShadowDialog.getLatestDialog().findViewById(AppResources.IdRes.camera_share_btn_socialize).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(photo, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aPickedPhotoIsCroppedToItsCentreSquareAndReturned() throws Exception {
        // A picked file in the app cache, laid out like the camera photo: 200 by 100, red top
        // half, sideways EXIF tag.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        takeSidewaysPhoto(file);
        // Setup alone starts the pick intent for a result.
        PickAndCropPhotoActivity activity = Robolectric.buildActivity(PickAndCropPhotoActivity.class).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop.intent).create().get();
        // The crop screen's own result code and intent are forwarded as they are.
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropImage).getResultCode(), shadowOf(cropImage).getResultIntent());

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent carries the square's URI as its action string.
        Bitmap square = read(activity, Uri.parse(shadowOf(activity).getResultIntent().getAction()));
        // The square keeps the file's stored layout, not the EXIF rotation. The centre 100 by 100
        // of the 200 by 100 picture is columns 50 to 149, red in rows 0 to 49, so (50, 10) is red
        // and (50, 90) is blue.
        assertEquals(100, square.getWidth());
        assertEquals(100, square.getHeight());
        assertTrue(Color.red(square.getPixel(50, 10)) > 200 && Color.blue(square.getPixel(50, 90)) > 200);
    }

    /** The live preview: the camera opens when the surface appears, and the view takes the picture's shape. */
    @Test
    public void theLivePreviewOpensTheCameraAndTakesThePicturesShape() {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().visible().get();
        CameraPreview preview = camera.findViewById(com.bridania.master.R.id.camera_preview);
        SurfaceHolder holder = preview.getHolder();
        // Each registered surface callback is fired by hand, first the creation and then a change
        // to 480 by 800, so the preview reacts as it would to a surface appearing.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
        }
        // The preview's private camera field is read by reflection to reach the camera it opened.
        Camera opened = ReflectionHelpers.getField(preview, "camera");
        assertTrue(shadowOf(opened).isPreviewing());
        assertEquals(holder, shadowOf(opened).getPreviewDisplay());
        // A 480x800 surface and 4:3 pictures (800x600 the largest): the preview is 480 wide, 360 high.
        assertEquals(480, preview.getLayoutParams().width);
        assertEquals(360, preview.getLayoutParams().height);
    }
}
