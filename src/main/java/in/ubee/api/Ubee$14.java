package in.ubee.api;

import android.graphics.Bitmap;

import in.ubee.api.communication.listeners.ImageRequestListener;
import in.ubee.private_.RequestException;
import in.ubee.private_.ResponseListener;
import in.ubee.private_.ThreadDispatcher;

/**
 * Adapts ResponseListener for requestRetailImage. Results may arrive on any thread; every outcome
 * is re-posted to the main thread.
 */
final class Ubee$14 implements ResponseListener {

  final ImageRequestListener listener;

  Ubee$14(ImageRequestListener listener) {
    super();
    this.listener = listener;
  }

  public void notifyFinished(final Bitmap bitmap) {
    ThreadDispatcher.runOnMain(new Ubee$14$1(this, bitmap));
  }

  @Override
  public void onError(final RequestException error) {
    ThreadDispatcher.runOnMain(new Ubee$14$2(this, error));
  }

  @Override
  public void onSuccess(Object result) {
    // Unchecked cast: a non-Bitmap result throws ClassCastException on the calling thread, and
    // nothing is posted.
    notifyFinished((Bitmap) result);
  }
}
