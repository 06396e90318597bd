/*
 * Process-wide bitmap cache reached through a lazily created, synchronized singleton and backed by
 * a BitmapLruCache sized in bytes. If building the cache throws, the error is logged only when
 * Config.logEnabled is set, and get and put then return null instead of failing.
 */
package in.ubee.private_;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

import in.ubee.api.Config;

/** Least Recently Used caching of bitmaps. */
public final class BitmapCache {

	private static final String TAG = LogHelper.tagFor(BitmapCache.class);

	private LruCache lruCache;
	private static BitmapCache instance;

	private BitmapCache() {
		try {

			// The budget is 6 * 1024 * 1024 = 6,291,456 bytes, measured by BitmapLruCache.sizeOf
			// per bitmap.
			lruCache = new BitmapLruCache(6 * 1024 * 1024);
		} catch (Throwable e) {
			if (Config.logEnabled) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	public Bitmap get(String key) {
		return lruCache != null ? (Bitmap) lruCache.get(key) : null;
	}

	public Bitmap put(String key, Bitmap bitmap) {
		return lruCache != null ? (Bitmap) lruCache.put(key, bitmap) : null;
	}
}
