/*
 * Bridges the internal response callback for map floors to the public RetailMapsRequestListener.
 * onSuccess casts the raw result to a List and passes it to notifyFinished, which posts a
 * ResultDelivery; onError posts an ErrorDelivery. Both go through ThreadDispatcher.runOnMain and
 * call the listener held by their parent adapter.
 */
package in.ubee.api;

import in.ubee.api.communication.listeners.RetailMapsRequestListener;
import in.ubee.api.exception.util.ExceptionMapping;
import in.ubee.private_.RequestException;
import in.ubee.private_.ResponseListener;
import in.ubee.private_.ThreadDispatcher;

import java.util.List;

/**
 * Adapts ResponseListener for requestMaps. Results may arrive on any thread; every outcome is
 * re-posted to the main thread.
 */
final class RetailMapsListenerAdapter implements ResponseListener {

  /**
   * Not checked for null; a null listener fails only inside the runnable, once it runs on the main
   * thread.
   */
  final RetailMapsRequestListener listener;

  RetailMapsListenerAdapter(RetailMapsRequestListener listener) {
    super();
    this.listener = listener;
  }

  @Override
  public void onError(final RequestException error) {
    ThreadDispatcher.runOnMain(new ErrorDelivery(this, error));
  }

  @Override
  public void onSuccess(Object result) {
    // Unchecked cast: a non-List result throws ClassCastException on the calling thread, and
    // nothing is posted.
    notifyFinished((List) result);
  }

  /**
   * Also callable directly with a list of floors. It returns before delivery, which happens when
   * the main thread runs the posted ResultDelivery.
   */
  public void notifyFinished(final List mapFloors) {
    ThreadDispatcher.runOnMain(new ResultDelivery(this, mapFloors));
  }

  /**
   * Runs on the main thread and hands the map floors to the caller's listener unchanged.
   */
  static class ResultDelivery implements Runnable {

    final RetailMapsListenerAdapter parent;
    final List mapFloors;

    ResultDelivery(RetailMapsListenerAdapter parent, List mapFloors) {
      super();
      this.parent = parent;
      this.mapFloors = mapFloors;
    }

    @Override
    public void run() {
      parent.listener.onRequestFinished(mapFloors);
    }
  }

  /**
   * Keeps one failure with its adapter until run. Every onError call posts a new instance, so each
   * failure is delivered exactly once.
   */
  static class ErrorDelivery implements Runnable {

    final RetailMapsListenerAdapter parent;
    final RequestException error;

    ErrorDelivery(RetailMapsListenerAdapter parent, RequestException error) {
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
