package in.ubee.api;

import android.graphics.Bitmap;

import in.ubee.api.communication.listeners.ImageRequestListener;
import in.ubee.private_.RequestException;
import in.ubee.private_.ResponseListener;
import in.ubee.private_.ThreadDispatcher;

/**
 * Adapts ResponseListener for requestRetailImageThumbnail. Results may arrive on any thread; every
 * outcome is re-posted to the main thread.
 */
final class Ubee$16 implements ResponseListener {

  final ImageRequestListener listener;

  Ubee$16(ImageRequestListener listener) {
    super();
    this.listener = listener;
  }

  public void notifyFinished(final Bitmap bitmap) {
    ThreadDispatcher.runOnMain(new Ubee$16$1(this, bitmap));
  }

  @Override
  public void onError(final RequestException error) {
    ThreadDispatcher.runOnMain(new Ubee$16$2(this, error));
  }

  @Override
  public void onSuccess(Object result) {
    // Unchecked cast: a non-Bitmap result throws ClassCastException on the calling thread, and
    // nothing is posted.
    notifyFinished((Bitmap) result);
  }
}
