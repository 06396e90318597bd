/*
 * Loads a url into an ImageView and keeps per-view state in view tags: the url being loaded, the
 * pending Request, and a placeholder captured from the view's drawable. load cancels the view's
 * previous request and serves a cached bitmap when one exists. Otherwise it shows the placeholder
 * and starts a bitmap request, and its ImageLoadCallback checks the url tag before applying the
 * result. Cache keys combine view id and url because cached bitmaps are scaled to the view they
 * were loaded for.
 */
package in.ubee.private_;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import in.ubee.android.R;
import in.ubee.api.Config;
import in.ubee.api.UbeeRequests;
import in.ubee.api.communication.Request;

/**
 * Helper class that loads images asynchronously into an ImageView, binding the request to the view. It handles caching and placeholders.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ImageLoader {

	static final String TAG = LogHelper.tagFor(ImageLoader.class);

	/**
	 * These tags reuse resource ids as keys, so each slot is unique per view.
	 * PLACEHOLDER_CAPTURED_KEY marks that a placeholder was captured, and PLACEHOLDER_STATE_KEY
	 * keeps that placeholder's ConstantState.
	 */
	private static final int PLACEHOLDER_CAPTURED_KEY = R.id.ub_icon;
	private static final int PLACEHOLDER_STATE_KEY = R.id.ub_highlight;
	static final int IMAGE_URL_KEY = R.id.ub_image;
	private static final int REQUEST_KEY = R.id.ub_button;

	public static void load(ImageView imageView, String url) {
		try {
			// clear
			cancelPendingRequest(imageView);
			// The url tag is set before the lookup, so a late response for an earlier url fails
			// ImageLoadCallback's tag check.
			imageView.setTag(IMAGE_URL_KEY, url);

			String key = buildCacheKey(imageView, url);
			Bitmap bitmap = BitmapCache.getInstance().get(key);
			// A cache hit is shown at once at full opacity, with no fade.
			if (bitmap != null) { // immediately assign if it is cached
				imageView.setImageBitmap(bitmap);
				animateIn(imageView, false);
			} else {
				showPlaceholder(imageView);

				Request request = UbeeRequests.getInstance(imageView.getContext().getApplicationContext()).requestBitmap(url, key, new ImageLoadCallback(imageView, url));
				// The request is stored on the view so that the next load on this view can cancel
				// it.
				imageView.setTag(REQUEST_KEY, request);
			}
		} catch (Throwable e) {
			CriticalErrorManager.notifyError(TAG, e);
		}
	}

	private static void cancelPendingRequest(ImageView imageView) {
		Request request = (Request) imageView.getTag(REQUEST_KEY);
		if (request != null) {
			try {
				request.cancel();
			} catch (Throwable e) {
				if (Config.logEnabled || Config.adsDebug) {
					Log.w(TAG, "cancelPotentialDownload failed: " + RequestException.getFormattedMessage(e));
				}
			}
		}
	}

	/**
	 * With animate, any running animation is cancelled first, then alpha is reset to 0 and faded
	 * to 1; without it, alpha is simply set to 1.
	 */
	static void animateIn(ImageView imageView, boolean animate) {
		if (animate) {
			ViewPropertyAnimator animator = imageView.animate();
			animator.cancel();
			imageView.setAlpha(0.0f);
			animator.alpha(1.0f).start();
		} else {
			imageView.setAlpha(1.0f);
		}
	}

	static String buildCacheKey(ImageView imageView, String uri) {
		// E.g. view id 42 and url u give "42_u"; views without an id share the prefix -1
		// (View.NO_ID).
		return String.format("%d_%s", imageView.getId(), uri);
	}

	/** Look if there is a previous stored placeholder. */
	static void showPlaceholder(ImageView imageView) {
		try {
			Drawable placeholderImage = getPlaceholderDrawable(imageView);
			// With no placeholder the view is made fully transparent, so a previous image doesn't
			// show while the load runs.
			if (placeholderImage != null) {
				imageView.setImageDrawable(placeholderImage);
				animateIn(imageView, true);
			} else {
				fadeOutPlaceholder(imageView, false);
			}
		} catch (Throwable e) {
			if (Config.logEnabled || Config.adsDebug) {
				Log.w(TAG, "displayPlaceholderIfExists failed: " + RequestException.getFormattedMessage(e));
			}
		}
	}

	/** Hide the view, optionally with a fade-out animation. */
	private static void fadeOutPlaceholder(ImageView imageView, boolean animate) {
		if (animate) {
			ViewPropertyAnimator animator = imageView.animate();
			animator.cancel();
			animator.alpha(0.0f).start();
		} else {
			imageView.setAlpha(0.0f);
		}
	}

	/** Get a placeholder, if exists. */
	private static Drawable getPlaceholderDrawable(ImageView imageView) {
		try {
			// Views without an id never get a placeholder.
			if (imageView.getId() != View.NO_ID) {
				boolean captured = imageView.getTag(PLACEHOLDER_CAPTURED_KEY) != null;
				// The flag is set on the first call even when the drawable is null, so a view that
				// starts empty never gets a placeholder later.
				imageView.setTag(PLACEHOLDER_CAPTURED_KEY, true);
				if (captured) {
					Drawable.ConstantState constantState = (Drawable.ConstantState) imageView.getTag(PLACEHOLDER_STATE_KEY);
					if (constantState != null) {
						// newDrawable builds a separate Drawable from the stored state each time
						// it is needed.
						return constantState.newDrawable();
					}
				} else {
					// Whatever the view shows at the first cache miss becomes the placeholder; if
					// an earlier cache hit already set a bitmap, that bitmap is captured.
					Drawable drawable = imageView.getDrawable(); // get the icon
					if (drawable != null) {
						imageView.setTag(PLACEHOLDER_STATE_KEY, drawable.getConstantState());
						return drawable;
					}
				}
			}
		} catch (Throwable e) {
			if (Config.logEnabled || Config.adsDebug) {
				Log.w(TAG, "getPlaceHolder failed: " + RequestException.getFormattedMessage(e));
			}
		}
		return null;
	}

}
