/*
 * Response listener that finishes an image load started by ImageLoader. It applies the bitmap only
 * while the view is still tagged with this request's url, so a view that has since been given
 * another url ignores stale responses. An accepted bitmap is scaled to the view, cached under
 * ImageLoader's view-id key, and set on the main thread with a fade-in.
 */
package in.ubee.private_;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import in.ubee.api.Config;

class ImageLoadCallback implements ResponseListener {

	final ImageView imageView;

	final String url;

	public ImageLoadCallback(ImageView imageView, String url) {
		this.imageView = imageView;
		this.url = url;
	}

	public void onBitmap(final Bitmap bitmap) {
		try {
			// The tag is cleared before posting, which marks the load as done: a second response
			// for the same url finds a null tag and is rejected.
			if (imageView != null && imageView.getTag(ImageLoader.IMAGE_URL_KEY) != null && imageView.getTag(ImageLoader.IMAGE_URL_KEY).equals(url)) { // view is still bound to this url
				// clear the flag first
				imageView.setTag(ImageLoader.IMAGE_URL_KEY, null);

				// Scale the bitmap
				final Bitmap scaled = BitmapScaler.scaleBitmap(bitmap, imageView);

				// put bitmap into cache
				BitmapCache.getInstance().put(ImageLoader.buildCacheKey(imageView, url), scaled);

				// post to the main thread
				ThreadDispatcher.runOnMain(new Runnable() {
					@Override
					public void run() {
						try {
							// assign bitmap
							imageView.setImageBitmap(scaled);

							// Fade In
							ImageLoader.animateIn(imageView, true);
						} catch (Throwable t) {
							// If setting the bitmap throws, it falls back to showPlaceholder.
							Log.w(ImageLoader.TAG, "Cannot set bitmap. MainQueue.post() has failed: " + RequestException.getFormattedMessage(t));
							ImageLoader.showPlaceholder(imageView);
						}
					}
				});

			} else {
				if (Config.logEnabled || Config.adsDebug) {
					Log.i(ImageLoader.TAG, String.format("Request rejected. Keyed URL: %s Request URL: %s", imageView.getTag(ImageLoader.IMAGE_URL_KEY), url));
				}
			}
		} catch (Throwable e) {
			// Errors are reported to CriticalErrorManager only when a view was supplied.
			if (imageView != null) {
				CriticalErrorManager.notifyError(ImageLoader.TAG, e);
			}
		}
	}

	@Override
	public void onError(RequestException e) {
		// AdNetworkError goes to CriticalErrorManager; other failures are only logged, and only
		// when logging or ads debug is on.
		if (e instanceof AdNetworkError) {
			if (imageView != null) {
				CriticalErrorManager.notifyError(ImageLoader.TAG, e);
			}
		} else {
			if (Config.logEnabled || Config.adsDebug) {
				Log.w(ImageLoader.TAG, RequestException.getFormattedMessage(e), e);
			}
		}
	}

	@Override
	public void onSuccess(Object results) {
		onBitmap((Bitmap) results);
	}
}
