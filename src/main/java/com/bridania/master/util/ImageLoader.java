/*
 * Shows images in ImageViews by URL, checking the shared BitmapCache first and otherwise loading
 * on a background task. loadBitmap tries the memory cache, then ImageTable, then the network
 * stream, and saves fetched bytes to ImageTable. The task's onPostExecute puts the bitmap in the
 * memory cache and sets it on the view only if the view still carries the same URL tag.
 */
package com.bridania.master.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.Closeable;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	private static final String LOG_TAG = ImageLoader.class.getSimpleName();
	private final int threadCount;
	private final int threadPriority;

	/**
	 * Created by init and released by shutdown, which also empties the memory cache.
	 */
	private ExecutorService executor;

	public ImageLoader(){
		this.threadCount = 4;
		this.threadPriority = Thread.MIN_PRIORITY;
	}

	public final void shutdown(){
		if (this.executor != null){
			this.executor.shutdown();
			this.executor = null;
			
			clearMemoryCache();
		}
	}
	
	public final void init(){
		if (this.executor == null){
			this.executor = Executors.newFixedThreadPool(
					this.threadCount, new NamedThreadFactory("ImageLoaderThread-", this.threadPriority));
		}
	}

	private synchronized void clearMemoryCache() {
		BitmapCache.getInstance().clearCache();
	}

	public final synchronized void cacheBitmap(String url, Bitmap bitmap) {
		// possible refactor.  Tightly coupled with BitmapCache singleton
		final BitmapCache helper = BitmapCache.getInstance();
		if (url != null && bitmap != null)
			helper.putBitmap(url, bitmap);
	}

	private final class ImageLoadTask extends AsyncTask<Object, Object, Object>{

		private final String url;
		private final ImageView imageView;

		public ImageLoadTask(String url, ImageView imageView){
			this.url = url;
			this.imageView = imageView;
			if (this.imageView != null){
				// Tagging the view with the latest requested URL lets onPostExecute tell whether
				// the view was reused for another image before this load finished.
				this.imageView.setTag(this.url);
			}
		}

		@Override
		protected final Object doInBackground(Object... params) {
			return loadBitmap(this.url);
		}

		@Override
		protected final void onPostExecute(Object param) {
			Bitmap bitmap = (Bitmap) param;
			super.onPostExecute(bitmap);

			if (bitmap != null) {
				// Cached even when the view has moved on, so a later request for the same URL is
				// served from memory.
				cacheBitmap(this.url, bitmap);

				if(this.imageView != null){
					if (this.url.equals(this.imageView.getTag())){
						this.imageView.setImageBitmap(bitmap);
					} else {
						// view has been recycled or was removed.  Don't do anything
					}
				}
			}
		}
	}

	public final void displayImage(String url, ImageView imageView) {
		try {
			Bitmap bitmap = getCachedBitmap(url);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				// The tag is updated on a cache hit too, so an older load still running for this
				// view will not overwrite the image.
				imageView.setTag(url);
			} else {
				AsyncTask t = new ImageLoadTask(url, imageView);
				AppUtils.executeTask(t, new Object[0]);
			}

		} catch (Exception exception) {			
			Log.e(LOG_TAG, "Error");
		}
	}

	private static Bitmap getCachedBitmap(String url) {
		// possible refactor.  Tightly coupled with BitmapCache singleton
		final BitmapCache helper = BitmapCache.getInstance();
		return helper.getBitmap(url);
	}

	public static Bitmap loadBitmap(String url) {		
		Bitmap bm = getCachedBitmap(url);
		if (bm != null) {
			new StringBuilder("getBitmap(").append(url).append(") wasn't null. Returning.");
			return bm;
		}

		// This method puts neither these hits nor fresh downloads into BitmapCache; ImageLoadTask
		// does that after it returns.
		bm = ImageTable.getBitmap(url);
		if (bm != null) { 
			return bm;
		}

		InputStream input = AppUtils.openStream(url);
		if (input == null) { 
			return null;
		}

		try {
			byte[] bytes = AppUtils.readBytes(input);
			if (bytes == null) { 
				return null;
			}

			bm = AppUtils.decodeBitmap(bytes);
			ImageTable.saveImage(url, bytes);
		} finally {
			AppUtils.closeQuietly((Closeable) input);
		}
		return bm;
	}
}
