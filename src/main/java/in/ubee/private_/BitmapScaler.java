package in.ubee.private_;

import android.graphics.Bitmap;
import android.view.View;

/** Scale the bitmap in the best possible way inside its enclosing view maintaining the aspect ratio */
public final class BitmapScaler {

	/**
	 * Scales down only when both dimensions exceed the view, and the longer side sets the ratio.
	 * For example, 800x600 in 400x400 gives 0.5, so 400x300. A view of size 0 keeps scale 1.
	 */
	private static float computeScale(int width, int height, int destWidth, int destHeight) {
		float scale = 1;

		if (destWidth > 0 && destHeight > 0) {
			if (width > destWidth && height > destHeight) { // both dimensions exceed bounds
				if (width > height) { // LANDSCAPE
					scale = (float) destWidth / width;
				} else { // PORTRAIT
					scale = (float) destHeight / height;
				}
			}
		}

		return scale;
	}

	/**
	 * Scale the bitmap inside the view size maintaining the aspect ratio.
	 * 
	 * @param bitmap The bitmap to scale
	 * @param view The {@link View} where the bitmap will fit into.
	 * @return The bitmap scaled acording to the {@link View} size.
	 */
	public static Bitmap scaleBitmap(final Bitmap bitmap, final View view) {
		float scale = BitmapScaler.computeScale(bitmap.getWidth(), bitmap.getHeight(), view.getWidth(), view.getHeight());
		// Sizes are rounded to whole pixels, and filtering is on for smoother downscaling.
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
	}
}
