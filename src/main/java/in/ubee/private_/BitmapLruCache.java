/*
 * LRU cache whose entry size is a bitmap's byte count, so the maximum size given to the
 * constructor is a byte budget.
 */
package in.ubee.private_;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

/** Least Recently Used caching of bitmaps. */
class BitmapLruCache extends LruCache {

	public BitmapLruCache(int maxSize) {
		super(maxSize);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	protected int bitmapSize(String key, Bitmap bitmap) {

		int byteCount;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			byteCount = bitmap.getByteCount();
		} else {
			// Before HONEYCOMB_MR1, getByteCount is unavailable, and bytes per row times the row
			// count give the same total (e.g. 1,600 × 300 = 480,000).
			byteCount = bitmap.getRowBytes() * bitmap.getHeight();
		}

		return byteCount;
	}

	@Override
	protected int sizeOf(Object key, Object val) {
		return bitmapSize((String) key, (Bitmap) val);
	}

}
