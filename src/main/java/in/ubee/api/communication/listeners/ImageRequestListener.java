/*
 * Receives the single outcome of an image request: the bitmap on success, or the SDK exception on
 * failure.
 */
package in.ubee.api.communication.listeners;

import android.graphics.Bitmap;

import in.ubee.api.exception.UbeeAPIException;

/**
 * Callback for an image request.
 */
public interface ImageRequestListener {

	public void onRequestFinished(Bitmap image);

	public void onRequestFailed(UbeeAPIException error);
}
