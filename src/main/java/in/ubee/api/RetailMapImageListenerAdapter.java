/*
 * Bridges the internal response callback for a retail map to the public
 * RetailMapImageRequestListener. onSuccess casts the raw result to a MapSvgObject and passes it to
 * notifyFinished, which posts a ResultDelivery; onError posts an ErrorDelivery. Both are queued
 * through ThreadDispatcher.runOnMain and reach the caller's listener through the parent adapter,
 * whose only state is that listener.
 */
package in.ubee.api;

import in.ubee.api.communication.listeners.RetailMapImageRequestListener;
import in.ubee.api.exception.util.ExceptionMapping;
import in.ubee.models.MapSvgObject;
import in.ubee.private_.RequestException;
import in.ubee.private_.ResponseListener;
import in.ubee.private_.ThreadDispatcher;

/**
 * Adapts ResponseListener for requestMapImage. Results may arrive on any thread; every outcome is
 * re-posted to the main thread.
 */
final class RetailMapImageListenerAdapter implements ResponseListener {

  /**
   * Not checked for null here; a null listener would fail only later, inside the posted runnable
   * on the main thread.
   */
  final RetailMapImageRequestListener listener;

  RetailMapImageListenerAdapter(RetailMapImageRequestListener listener) {
    super();
    this.listener = listener;
  }

  /**
   * Can be called directly with an already typed map object. It returns before the listener is
   * called, which happens when the main thread runs the ResultDelivery.
   */
  public void notifyFinished(final MapSvgObject svgObject) {
    ThreadDispatcher.runOnMain(new ResultDelivery(this, svgObject));
  }

  @Override
  public void onError(final RequestException error) {
    ThreadDispatcher.runOnMain(new ErrorDelivery(this, error));
  }

  @Override
  public void onSuccess(Object result) {
    // Unchecked cast: a result that is not a MapSvgObject throws ClassCastException on the calling
    // thread, and nothing is posted.
    notifyFinished((MapSvgObject) result);
  }

  /**
   * Runs on the main thread and hands the map SVG object to the caller's listener unchanged.
   */
  static class ResultDelivery implements Runnable {

    final RetailMapImageListenerAdapter parent;
    final MapSvgObject svgObject;

    ResultDelivery(RetailMapImageListenerAdapter parent, MapSvgObject svgObject) {
      super();
      this.parent = parent;
      this.svgObject = svgObject;
    }

    @Override
    public void run() {
      parent.listener.onRequestFinished(svgObject);
    }
  }

  /**
   * Keeps one RequestException with its adapter until run. A new instance is posted per onError
   * call, so each failure reaches the listener once.
   */
  static class ErrorDelivery implements Runnable {

    final RetailMapImageListenerAdapter parent;
    final RequestException error;

    ErrorDelivery(RetailMapImageListenerAdapter parent, RequestException error) {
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
