package com.bridania.master.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Singleton whose static cache is created only by the constructor. getInstance() must run once
 * before the static accessors are used.
 */
public final class BitmapCache {

	private static LruCache<String, Bitmap> cache;
	private static BitmapCache instance;

	/**
	 * Get access to the BitmapCache object
	 * @return	BitmapCache
	 */
	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}

		return instance;
	}

	/**
	 * Initialize the Bitmap cache storage by creating an LRU cache holding up to 25 entries
	 */
	private BitmapCache() {
		// LruCache counts entries here (default sizeOf is 1), so this holds 25 bitmaps whatever
		// their size.
		cache = new LruCache<>(25);
	}

	/**
	 * Get the bitmap at the specified key
	 * @param key	String containing URL
	 * @return	Bitmap
	 */
	public static synchronized Bitmap getBitmap(String key) {
		return cache.get(key);
	}

	/**
	 * Place a bitmap at the specified key. Overwrite any existing Bitmaps at that position.
	 * @param key	String containing URL
	 * @param bmp	Bitmap object
	 */
	public static synchronized void putBitmap(String key, Bitmap bmp) {
		// LruCache rejects null keys and values. cacheBitmap filters them out first.
		cache.put(key, bmp);
	}

	/**
	 * Clear the entire Bitmap cache
	 */
	public static synchronized void clearCache() {
		// Tolerates a call before any cache has been created.
		if (cache != null) {
			// a negative size evicts every entry
			cache.trimToSize(-1);
		}
	}
}
