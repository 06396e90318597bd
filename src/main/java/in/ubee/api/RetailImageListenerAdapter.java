/*
 * Bridges the internal response callback for retail images to the public ImageRequestListener.
 * onSuccess casts the raw result to a Bitmap and passes it to notifyFinished, which posts a
 * ResultDelivery; onError posts an ErrorDelivery. Both runnables are queued through
 * ThreadDispatcher.runOnMain and call the listener held by their parent adapter, the only state
 * shared between them.
 */
package in.ubee.api;

import android.graphics.Bitmap;

import in.ubee.api.communication.listeners.ImageRequestListener;
import in.ubee.api.exception.util.ExceptionMapping;
import in.ubee.private_.RequestException;
import in.ubee.private_.ResponseListener;
import in.ubee.private_.ThreadDispatcher;

/**
 * Adapts ResponseListener for requestRetailImage and requestRetailImageThumbnail. Results may
 * arrive on any thread; every outcome is re-posted to the main thread.
 */
final class RetailImageListenerAdapter implements ResponseListener {

  /**
   * Not checked for null; a null listener fails only inside the runnable, on the main thread.
   */
  final ImageRequestListener listener;

  RetailImageListenerAdapter(ImageRequestListener listener) {
    super();
    this.listener = listener;
  }

  /**
   * Also usable directly with a decoded bitmap. The call returns at once, and the listener hears
   * of it only when the main thread runs the posted ResultDelivery.
   */
  public void notifyFinished(final Bitmap bitmap) {
    ThreadDispatcher.runOnMain(new ResultDelivery(this, bitmap));
  }

  @Override
  public void onError(final RequestException error) {
    ThreadDispatcher.runOnMain(new ErrorDelivery(this, error));
  }

  @Override
  public void onSuccess(Object result) {
    // Unchecked cast: a non-Bitmap result throws ClassCastException on the calling thread, and
    // nothing is posted.
    notifyFinished((Bitmap) result);
  }

  /**
   * Runs on the main thread and hands the retail image to the caller's listener unchanged.
   */
  static class ResultDelivery implements Runnable {

    final RetailImageListenerAdapter parent;
    final Bitmap bitmap;

    ResultDelivery(RetailImageListenerAdapter parent, Bitmap bitmap) {
      super();
      this.parent = parent;
      this.bitmap = bitmap;
    }

    @Override
    public void run() {
      parent.listener.onRequestFinished(bitmap);
    }
  }

  /**
   * Holds one failure and its adapter until the main thread runs it. Every onError posts a new
   * instance, so each failure is delivered exactly once.
   */
  static class ErrorDelivery implements Runnable {

    final RetailImageListenerAdapter parent;
    final RequestException error;

    ErrorDelivery(RetailImageListenerAdapter parent, RequestException error) {
      super();
      this.parent = parent;
      this.error = error;
    }

    @Override
    public void run() {
      // Mapping happens here on the main thread, when the failure is delivered, not when it arrives.
      parent.listener
          .onRequestFailed(ExceptionMapping.parseException(error));
    }
  }
}
