/*
 * Stateless helpers shared across the app: running AsyncTasks on the shared pool, loading images
 * through the image cache or HTTP, opening and reading HTTP streams with one fixed timeout,
 * decoding and saving bitmaps, formatting dates and times in the festival time zone, and showing
 * dialogs, toasts and intents. The network and file helpers report failure by returning null,
 * after printing the stack trace, rather than throwing, so callers must check results. Streams
 * returned by openStream belong to the caller, and downloadString and ImageLoadTask close them
 * with closeQuietly.
 */
package com.bridania.master.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bridania.master.AppResources;
import com.bridania.master.model.ReviewDetailTable;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The app's shared helpers: background tasks, HTTP streams and strings, bitmaps, dates, intents
 * and short messages.
 */
public final class AppUtils {

    /**
     * Used as both the connect and the read timeout, for HttpURLConnection and for the Apache
     * parameters alike: 15000 ms, that is 15 seconds for each phase.
     */
    private static final int TIMEOUT_MS = 15000;

    private AppUtils() {
    }

    // region tasks

    @SafeVarargs
    public static <P> void executeTask(AsyncTask<P, ?, ?> task, P... params) {
        // THREAD_POOL_EXECUTOR lets tasks run side by side, while a plain execute() on newer
        // Android versions queues them one at a time on a serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Loads an image (from the image cache under a key, else from its URL) into an ImageView.
     */
    public static class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

        private final String url;
        private final String cacheKey;
        private final ImageView imageView;

        public ImageLoadTask(String url, String cacheKey, ImageView imageView) {
            this.url = url;
            this.cacheKey = cacheKey;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // A cache hit skips the network entirely.
            Bitmap bitmap = ImageTable.getBitmap(cacheKey);
            if (bitmap == null) {
                InputStream stream = openStream(url);
                // A failed request gives a null stream, so bytes stay null; closeQuietly accepts
                // the null stream.
                byte[] bytes = stream == null ? null : readBytes(stream);
                closeQuietly(stream);
                if (bytes != null) {
                    // The downloaded bytes are cached before decoding; if they do not decode,
                    // bitmap stays null and the view is left untouched.
                    ImageTable.saveImage(cacheKey, bytes);
                    bitmap = decodeBitmap(bytes);
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A failed load keeps whatever image the view already shows.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    // endregion

    // region streams and HTTP

    public static void closeQuietly(Closeable closeable) {
        // A null closeable is allowed, and an IOException from close is swallowed.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Opens a GET on the URL, following redirects. Null when it cannot be read.
     */
    public static InputStream openStream(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // HttpURLConnection follows redirects only within the same protocol, so an http to
            // https redirect is not followed.
            connection.setInstanceFollowRedirects(true);
            // getResponseCode sends the request; any 4xx or 5xx status counts as unreadable and
            // drops the connection, while other statuses return their body stream.
            if (connection.getResponseCode() >= 400) {
                connection.disconnect();
                return null;
            }
            // The caller owns this stream and must close it.
            return connection.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the stream to its end. Null on a read error.
     */
    public static byte[] readBytes(InputStream stream) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 8 KB chunks until read returns -1; the stream is left open for the caller
            // to close.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The stream as UTF-8 text. Null on a read error.
     */
    public static String readStream(InputStream stream) {
        byte[] bytes = readBytes(stream);
        // Always decodes as UTF-8, whatever charset the server declares.
        return bytes == null ? null : new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * The body of a GET on the URL as text. Null when it cannot be read.
     */
    public static String downloadString(String url) {
        InputStream stream = openStream(url);
        if (stream == null) {
            return null;
        }
        try {
            return readStream(stream);
        } finally {
            closeQuietly(stream);
        }
    }

    /**
     * For Apache HttpClient callers: the same 15-second limit for connecting and for socket reads
     * as openStream uses.
     */
    public static HttpParams getHttpParams() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
        return params;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // endregion

    // region bitmaps and screen

    public static Bitmap.Config getBitmapConfig() {
        // ARGB_8888 keeps full colour and alpha at four bytes per pixel.
        return Bitmap.Config.ARGB_8888;
    }

    public static BitmapFactory.Options getDecodeOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = getBitmapConfig();
        return options;
    }

    public static Bitmap decodeBitmap(InputStream stream) {
        // A null stream gives a null bitmap instead of a decoder error.
        return stream == null ? null : BitmapFactory.decodeStream(stream, null, getDecodeOptions());
    }

    public static Bitmap decodeBitmap(byte[] data) {
        // data must not be null; bytes that do not form an image give null.
        return BitmapFactory.decodeByteArray(data, 0, data.length, getDecodeOptions());
    }

    /**
     * The largest power of two not above the given sample size, at least 1.
     */
    public static int toSampleSize(int sample) {
        // Rounds down to a power of two, as BitmapFactory's inSampleSize expects, for example 6
        // becomes 4, 8 stays 8, and 0 or any negative value gives 1.
        return sample < 1 ? 1 : Integer.highestOneBit(sample);
    }

    /**
     * Writes the bitmap as a JPEG into the cache directory and returns its file URI.
     */
    public static String saveBitmapToCache(Context context, Bitmap bitmap) {
        // The timestamp makes a new file on each call; nothing here deletes older files.
        File file = new File(context.getCacheDir(), "bitmap_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // JPEG at quality 90 has no alpha channel, so any transparency in the bitmap is lost.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // The result is the file's URI as a string, or null when the file cannot be opened.
            return Uri.fromFile(file).toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Drops the bitmaps of a view tree, so they can be freed with its screen.
     */
    public static void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            // Clearing the background's callback stops the drawable from holding a reference back
            // to the view.
            view.getBackground().setCallback(null);
        }
        // Only bitmap drawables are removed; other drawable types stay on the view.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            ((ImageView) view).setImageDrawable(null);
        }
        // AdapterView is left out because its removeAllViews throws UnsupportedOperationException;
        // its children are not visited.
        if (view instanceof ViewGroup && !(view instanceof android.widget.AdapterView)) {
            // Children are unbound first and only then removed, because once removed they can no
            // longer be reached through this group.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    public static boolean isSmallScreen() {
        // Reads the system configuration, not an activity's; an undefined size is below SMALL and
        // so also counts as small.
        int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size <= Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    public static int getScreenWidth(Activity activity) {
        // Pixel width for the current orientation, so it changes on rotation.
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    // endregion

    // region text

    /**
     * A date in seconds since the epoch as the festival's local date, e.g. "Jul 4, 2024".
     */
    public static String formatDate(long seconds) {
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        // Uses TimeUtils.festivalTimeZone instead of the device zone, so a given instant shows the
        // same local date wherever the phone is.
        format.setTimeZone(TimeUtils.festivalTimeZone);
        // Seconds are multiplied by 1000 in long arithmetic to get the milliseconds Date expects.
        return format.format(new Date(seconds * 1000));
    }

    /**
     * A time in seconds since the epoch as the festival's local time, e.g. "8:30 PM".
     */
    public static String formatTime(long seconds) {
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
        format.setTimeZone(TimeUtils.festivalTimeZone);
        // Also takes seconds, converted to milliseconds the same way as formatDate.
        return format.format(new Date(seconds * 1000));
    }

    /**
     * Text for a web view: line breaks become HTML breaks.
     */
    public static String formatHtml(String text) {
        // CRLF is normalised first so each Windows line ending becomes one break with no stray
        // carriage return, for example "a\r\nb" becomes "a<br/>b"; null gives an empty string.
        return text == null ? "" : text.replace("\r\n", "\n").replace("\n", "<br/>");
    }

    public static boolean isValidEmail(String email) {
        // null counts as invalid; otherwise the whole string must match the platform's email
        // pattern.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // endregion

    // region messages

    public static void showAlert(Context context, String title, String message) {
        // The OK button has no listener and only dismisses the dialog.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showMessage(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public static void showNetworkUnavailableMessage(Context context) {
        Toast.makeText(context, AppResources.StringRes.network_unavailable, Toast.LENGTH_LONG).show();
    }

    // endregion

    // region intents and devices

    /**
     * Opens the app with this package name, or the store's search for it when it is not
     * installed.
     */
    public static void launchPackage(Context context, String packageName) {
        // Null here means the package is not installed or has no launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            // Uri.encode escapes the package name for the query; without a store app,
            // startActivity fails and the exception is caught below, so nothing opens.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode(packageName)));
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts on a VIEW intent that carries a link (a push or a deep link): the link opens in the
     * browser.
     */
    public static void handleIntent(Intent intent, Activity activity) {
        // Only VIEW intents whose data scheme begins with "http" qualify, which covers http and
        // https; anything else is ignored.
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null
                && intent.getData().getScheme() != null && intent.getData().getScheme().startsWith("http")) {
            try {
                // A fresh VIEW intent carries only the link, so the original intent's component
                // and extras are not passed on.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, intent.getData()));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts on a "forward" extra: the intent it holds (from SplashAppActivity.createIntent) is
     * started once and removed.
     */
    public static void handleIntentExtras(Intent intent, Activity activity) {
        Intent forward = intent == null ? null : (Intent) intent.getParcelableExtra("forward");
        // Only an explicit intent, one naming a component, is forwarded.
        if (forward != null && forward.getComponent() != null) {
            // Removing the extra before starting means a later pass over the same intent, for
            // example after the activity is recreated, does not forward it again.
            intent.removeExtra("forward");
            activity.startActivity(forward);
        }
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no Bluetooth adapter counts as disabled.
        return adapter != null && adapter.isEnabled();
    }

    // endregion

    /**
     * The partners with these ids; ids without a row are left out.
     */
    public static List<ReviewDetailTable> loadPartners(List<Long> ids) {
        List<ReviewDetailTable> partners = new ArrayList<>();
        // ids must not be null; the result keeps the order of the ids that loaded.
        for (Long id : ids) {
            try {
                // Any exception for one id, a missing row included, skips that id and the loop
                // goes on to the next.
                partners.add((ReviewDetailTable) ModelManager.getInstance().getModel(Model.ModelType.PARTNERS, id, true));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return partners;
    }
}
