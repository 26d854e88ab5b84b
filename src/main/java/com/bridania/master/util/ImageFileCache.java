/*
 * Downloads images by URL into the app cache directory and decodes them on a fixed pool of ten
 * named threads. The constructor lists the files already present into cachedFiles. DownloadTask
 * streams a URL into its cache file, registers it, and then queues a LoadTask. LoadTask asks the
 * ImageSource to decode the key and posts the result through the Handler to the ImageCallback on
 * the constructing thread. getScaledImage is a separate blocking path that returns a PNG scaled to
 * exact dimensions. Both sets are shared between worker threads and guarded by synchronizing on
 * the set itself.
 */
package com.bridania.master.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageFileCache
{

    public static final String TAG = ImageFileCache.class.getSimpleName();

    public static interface ImageCallback
    {
        void onImageLoaded(String key, Object image);
    }
    public static interface ImageSource
    {
        Object load(String key);
    }

    /**
     * Only DownloadTask touches this set inside this class, and it only removes the URL, on
     * failure as well as on success.
     */
    public final Set<String> inProgressUrls = new HashSet<String>();
    /**
     * Holds absolute cache paths, so lookups must pass through getCacheFile to match; every access
     * is synchronized on this set.
     */
    public final Set<String> cachedFiles = new HashSet<String>();

    private final File cacheDir;

    /**
     * Both references are weak, so neither the callback nor the source is kept alive by the cache;
     * once either is collected, the loads and callbacks that depend on it are silently skipped.
     */
    private final WeakReference<ImageCallback> callbackRef;

    private final WeakReference<ImageSource> loaderRef;

    /**
     * Stays null when no callback is given, and LoadTask then drops its result instead of posting
     * it.
     */
    private final Handler handler;
    private final String contextName;

    /**
     * Public and non-final, so callers can shut it down; DownloadTask tolerates a shut-down pool
     * when it queues its follow-up load.
     */
    public ExecutorService executor;

    /**
     * Returns the response stream only for HTTP 200 and returns null for any other status or
     * exception; the built messages are discarded.
     */
    public static InputStream openUrlStream(String urlString)
    {

        InputStream is = null;

        try
        {
            URL url = new URL(urlString);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // A timeout of zero means no timeout, so a stalled server blocks the calling thread
            // indefinitely.
            con.setConnectTimeout(0);
            con.setReadTimeout(0);
            is = con.getInputStream();
            // getInputStream runs first and throws for error statuses, so most non-200 responses
            // end up in the catch block rather than here.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                new StringBuilder("Download did not yield status 200. Status: ").append(con.getResponseMessage());
                is = null;
            }
        } catch (Exception e)
        {
            new StringBuilder("Download failed due to exception of type ").append(e
                    .getClass()
                    .getSimpleName());
            is = null;
        }
        return is;

    }

    /**
     * The constructor must run on a thread that has a Looper when callback is non-null, because
     * new Handler() binds to the current thread, and all image callbacks are then delivered on
     * that thread.
     */
    public ImageFileCache(Context context, ImageCallback callback, ImageSource imageSource)
    {

        contextName = context.getClass().getSimpleName();
        // Threads are named after the context's class, for example "MainActivity-3".
        executor = Executors.newFixedThreadPool(10, new NamedThreadFactory(contextName));
        callbackRef = new WeakReference<ImageCallback>(callback);
        loaderRef = new WeakReference<ImageSource>(imageSource);
        if (callback == null)
        {
            handler = null;
        } else
        {
            handler = new Handler();
        }
        cacheDir = context.getCacheDir();
        // Seeds the index with every file already in the cache directory, so images downloaded in
        // an earlier session count as cached.
        for (File file : cacheDir.listFiles())
        {
            cachedFiles.add(file.getAbsolutePath());
        }
    }

    /**
     * Numbers its threads from 1 in creation order, giving names such as prefix-1 and prefix-2.
     */
    private static final class NamedThreadFactory implements ThreadFactory
    {

        private final AtomicInteger counter = new AtomicInteger(0);
        private final String prefix;

        public NamedThreadFactory(String prefix)
        {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r)
        {
            int num = counter.incrementAndGet();
            return new Thread(r, prefix + "-" + num);
        }


    }

    /**
     * Runs on the handler's thread; it delivers the result, which may be null, only while the
     * weakly held callback is still alive.
     */
    private final class CallbackTask implements Runnable
    {
        private final String key;
        private final Object result;

        public CallbackTask(String key, Object result)
        {
            this.key = key;
            this.result = result;
        }

        @Override
        public void run()
        {
            ImageCallback callback = callbackRef.get();
            if (callback != null)
            {
                callback.onImageLoaded(key, result);
            }
        }
    }

    /**
     * Reflects only the in-memory index, so a file deleted from disk after indexing still reports
     * true.
     */
    public boolean isCached(String url)
    {
        synchronized (cachedFiles)
        {
            return cachedFiles.contains(getCacheFile(url).getAbsolutePath());
        }
    }

    /**
     * Blocking call that returns the cached file for url if it is indexed, and otherwise downloads
     * the image, scales it to exactly outWidth by outHeight, and stores it as PNG. It returns null
     * on download failure, decode failure or IOException. outWidth and outHeight must be positive
     * because the code divides by them.
     */
    public File getScaledImage(String url, int outWidth, int outHeight)
    {

            synchronized (cachedFiles)
            {
                // A cached file is returned as it is without checking its size, so a file stored
                // earlier at other dimensions is returned unchanged.
                if (cachedFiles.contains(getCacheFile(url).getAbsolutePath()))
                {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    String cachePath = this.getCachePath(url);
                    BitmapFactory.decodeFile(cachePath, opts);
                    new StringBuilder("Returning cached image file. Dims ").append(opts.outWidth).append(" x ")
                            .append(opts.outHeight);
                    return getCacheFile(url);
                }
            }

            // The download happens outside the lock, so two threads can fetch the same URL at
            // once.
            InputStream is = openUrlStream(url);

            File file = null;

            if (is != null)
            {

                // The temporary name includes the thread id, so concurrent calls on different pool
                // threads never write to the same temporary file.
                File tempFile = new File(cacheDir, "_temp_file__" + Thread.currentThread().getId());

                try
                {

                    System.gc();

                    FileOutputStream output = new FileOutputStream(tempFile);

                    byte data[] = new byte[1024];
                    int count;
                    while ((count = is.read(data)) != -1)
                    {
                        output.write(data, 0, count);
                    }

                    AppUtils.closeQuietly(output);

                    int sampleSize = 1;

                    BitmapFactory.Options opts = new BitmapFactory.Options();

                    opts.inJustDecodeBounds = true;
                    Bitmap bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath(), opts);

                    int inWidth = opts.outWidth;
                    int inHeight = opts.outHeight;

                    // Takes the smaller whole-number ratio, with a floor of 1. For example, a
                    // 1000x800 source fitted into 200x200 gives min(5, 4) = 4.
                    int maxsize = Math.max(1, Math.min(inWidth / outWidth, inHeight / outHeight));

                    sampleSize = AppUtils.toSampleSize(maxsize);

                    new StringBuilder("downloadBlockScaleImage(").append(url).append(") downloaded ").append(
                            inWidth).append("x").append(inHeight).append(" sampling by ").append(sampleSize).append(" to fit ").append(
                            outWidth).append("x").append(outHeight);

                    opts.inJustDecodeBounds = false;

                    opts.inPurgeable = true;
                    opts.inInputShareable = true;

                    // No inSampleSize is set on opts, so this decode reads the full-resolution
                    // image, and createScaledBitmap then produces the exact requested size.
                    bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath(), opts);
                    if (bitmap == null)
                    {
                        // Returning from inside the try still runs the finally block, so the
                        // temporary file is deleted and the stream closed.
                        return null;
                    }
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,
                            outWidth,
                            outHeight,
                            true);
                    new StringBuilder("    sampled by ").append(sampleSize).append(" down to ").append(bitmap
                            .getWidth())
                            .append("x").append(bitmap.getHeight());

                    new StringBuilder("    scaled to ").append(scaledBitmap.getWidth()).append("x").append(
                            scaledBitmap.getHeight());

                    File cacheFile = getCacheFile(url);
                    OutputStream os = new FileOutputStream(cacheFile);

                    scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                    AppUtils.closeQuietly(os);
                    bitmap.recycle();
                    scaledBitmap.recycle();

                    System.gc();

                    // The file is added to the index only after the PNG has been fully written and
                    // closed, so other threads never see a partially written file as cached.
                    synchronized (cachedFiles)
                    {
                        cachedFiles.add(cacheFile.getAbsolutePath());
                        return cacheFile;
                    }

                } catch (IOException e)
                {

                    Log.e(TAG, "downloadBlockScaleImage() IOException", e);

                } finally
                {
                    // Runs on every exit path, including success and early return, so the
                    // temporary file never outlives the call.
                    AppUtils.closeQuietly(is);
                    tempFile.delete();
                }

            }

            return file;
    }

    public File getCacheFile(String url)
    {
        url = url.replace('/', '_');
        return new File(cacheDir, url);
    }

    /**
     * Must apply the same mapping as getCacheFile, because the cache index and the decoder both
     * depend on the two producing identical paths.
     */
    public String getCachePath(String url)
    {
        url = url.replace('/', '_');
        return new File(cacheDir, url).getAbsolutePath();
    }

    /**
     * Runs on a pool thread and decodes through the weakly held source, then hands the result to
     * the callback thread; if the source has been collected, a null result is still posted.
     */
    public final class LoadTask implements Runnable
    {

        private final String key;

        public LoadTask(String key)
        {
            this.key = key;
        }

        @Override
        public void run()
        {
            Object result = null;
            ImageSource source = loaderRef.get();
            if (source != null)
            {
                result = source.load(key);
            }
            if (handler != null)
            {
                handler.post(new CallbackTask(key, result));
            }
        }
    }

    /**
     * Pool task that saves url to its cache file. On success it updates the index, clears the
     * in-progress mark, and queues a LoadTask; on failure it only clears the mark.
     */
    public final class DownloadTask implements Runnable
    {

        private final String url;

        public DownloadTask(String url)
        {
            this.url = url;
        }

        @Override
        public final void run()
        {
            InputStream is = openUrlStream(url);
            if (is == null)
            {
                new StringBuilder("Download failed: ").append(url);
                synchronized (inProgressUrls)
                {
                    inProgressUrls.remove(url);
                }
            } else
            {
                try
                {
                    File file = getCacheFile(url);
                    OutputStream os = new FileOutputStream(file);
                    byte data[] = new byte[1024];
                    int count;
                    while ((count = is.read(data)) != -1)
                    {
                        os.write(data, 0, count);
                    }
                    // The stream is closed before the path is indexed, so readers never see a
                    // half-written file listed as cached.
                    AppUtils.closeQuietly(os);

                    synchronized (cachedFiles)
                    {
                        cachedFiles.add(file.getAbsolutePath());
                    }
                    // Removed from inProgressUrls only after the file is in cachedFiles, so the
                    // URL always appears in at least one of the two sets.
                    synchronized (inProgressUrls)
                    {
                        inProgressUrls.remove(url);
                    }

                    try
                    {
                        executor.execute(new LoadTask(url));
                    } catch (Exception e)
                    {
                        new StringBuilder("Exception while trying to execute task. Probably because the pool is already shutdown. ").append(
                                e.getClass().getSimpleName());
                    }
                } catch (IOException e)
                {
                    e.printStackTrace();
                    // Deletes the partly written file so that the next constructor scan does not
                    // index it as a complete image.
                    getCacheFile(url).delete();
                    synchronized (inProgressUrls)
                    {
                        inProgressUrls.remove(url);
                    }
                } finally
                {
                    AppUtils.closeQuietly(is);
                }
            }
        }
    }
}
