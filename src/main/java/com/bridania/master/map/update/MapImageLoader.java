package com.bridania.master.map.update;

import com.bridania.master.AppResources;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.Display;

import com.bridania.master.settings.AppSettings;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.util.AppUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class MapImageLoader extends AsyncTask {
    private static final String TAG = MapImageLoader.class.getSimpleName();

    private Context context;
    private static boolean imageCached = false;
    private MapConfiguration configuration;
    private ImageLoadCallback callback;
    /**
     * The static screen size is shared by all instances; each constructor overwrites it with its
     * own display's size.
     */
    private static int screenHeight = 0;
    private static int screenWidth = 0;

    public MapImageLoader(Context context, Display display, ImageLoadCallback callback, MapConfiguration configuration) {
        this.callback = callback;
        this.context = context;
        screenHeight = display.getHeight();
        screenWidth = display.getWidth();
        this.configuration = configuration;
    }

    protected Object doInBackground(Object[] objects) {
        return downloadImage();
    }

    @Override
    protected void onPostExecute(Object result) {
        // Cast to String; null means no new image was cached.
        callback.onImageReady((String) result);
    }

    private String downloadImage() {
        String cachedImagePath = null;
        final String urlString = AppSettings.getInstance().getString(AppResources.StringRes.AP_MAP_UPDATE_URL) + String.valueOf(AppSettings.getInstance().getAppId()) + "/mapupdate.json";
        final String mapJson = AppUtils.downloadString(urlString);

        if (mapJson != null) {
            try {

                JSONObject fullJSON = new JSONObject(mapJson);
                // getJSONObject throws when the key is missing, which ends in the JSONException
                // catch and a null result.
                JSONObject updateMap = fullJSON.getJSONObject(configuration.jsonKey);

                int updateMapVersion = updateMap.getInt("MapVersionNumber");
                if (updateMapVersion > configuration.currentVersion()) {
                    final String imageUrlString = updateMap.getString("SingleImageUrl");
                    final String imageName = configuration.name;
                    // Removes both any same-named file in private storage and the earlier cached
                    // copy.
                    context.deleteFile(imageName);
                    final File cachedImageFile = new File(context.getCacheDir() + "/" + imageName);
                    cachedImagePath = cachedImageFile.getAbsolutePath();
                    cachedImageFile.delete();
                    int targetHeight = screenHeight;
                    int targetWidth = screenWidth;
                    int sampleSize = 1;
                    final BitmapFactory.Options options = new BitmapFactory.Options();

                    // The image is opened twice: this stream is used up reading only the
                    // dimensions, and the second one is decoded.
                    final InputStream imageFileStream = new ReliableInputStream(AppUtils.openStream(imageUrlString));

                    // In this mode only outHeight and outWidth are filled and no bitmap is
                    // allocated.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(imageFileStream, null, options);

                    final int originalHeight = options.outHeight;
                    final int originalWidth = options.outWidth;

                    // The smaller rounded ratio is used. A 3000x1000 image on a 1920x1080 screen
                    // gives ratios 2 and 1, so the sample size is 1; images within the screen also
                    // keep 1.
                    if (originalHeight > targetHeight || originalWidth > targetWidth) {
                        final int ratioHeight = Math.round((float) originalHeight / targetHeight);
                        final int ratioWidth = Math.round((float) originalWidth / targetWidth);

                        sampleSize = ratioHeight < ratioWidth ? ratioHeight : ratioWidth;
                    }




                    options.inSampleSize = sampleSize;
                    options.inJustDecodeBounds = false;

                    final InputStream compressedFileStream = new ReliableInputStream(AppUtils.openStream(imageUrlString));

                    Bitmap bitmapScaled = BitmapFactory.decodeStream(compressedFileStream, null, options);

                    FileOutputStream fos = new FileOutputStream(cachedImageFile);
                    BufferedOutputStream outsource = new BufferedOutputStream(fos);
                    if (bitmapScaled == null) {
                        return null;
                    }
                    // Encoded as JPEG at quality 50 into the cache file.
                    bitmapScaled.compress(Bitmap.CompressFormat.JPEG, 50, outsource);

                    outsource.flush();
                    outsource.close();

                    imageCached = true;

                    configuration.version = updateMapVersion;
                    // mapPath keeps the bare path: BasicMapFragment adds "file://" when it shows it
                    configuration.mapPath = cachedImagePath;
                    configuration.save();
                    return "file://" + cachedImagePath;

                }

            } catch (JSONException e) {
                // Failures print a stack trace and fall through to a null result.
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return null;
    }

    /**
     * Makes skip keep going until n bytes are skipped or the stream ends. When the wrapped skip
     * returns 0, one byte is read instead, and end of stream stops the loop. It returns the bytes
     * actually skipped, so skip(10) with 4 bytes left returns 4.
     */
    final static class ReliableInputStream extends FilterInputStream {

        public ReliableInputStream(InputStream is) {
            super(is);
        }

        public final long skip(long n) throws IOException {
            long count = 0L;
            long skipped = 0L;

            while (count < n) {
                skipped = in.skip(n - count);
                if (skipped == 0L) {
                    if (read() < 0) {
                        break;
                    }
                    skipped = 1L;
                }
                count += skipped;
            }
            return count;
        }
    }



    public interface ImageLoadCallback {
        void onImageReady(String cachedImagePath);
    }

}
