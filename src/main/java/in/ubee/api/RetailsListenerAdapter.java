/*
 * Bridges the internal response callback for retail lists to the public RetailsRequestListener.
 * onSuccess casts the raw result to a List and hands it to notifyFinished, which posts a
 * ResultDelivery; onError posts an ErrorDelivery. Both are queued via ThreadDispatcher.runOnMain
 * and reach the caller's listener through their parent adapter.
 */
package in.ubee.api;

import in.ubee.api.communication.listeners.RetailsRequestListener;
import in.ubee.api.exception.util.ExceptionMapping;
import in.ubee.private_.RequestException;
import in.ubee.private_.ResponseListener;
import in.ubee.private_.ThreadDispatcher;

import java.util.List;

/**
 * Adapts ResponseListener for requestRetails and requestNearestRetailsByOffer. Results may arrive
 * on any thread; every outcome is re-posted to the main thread.
 */
final class RetailsListenerAdapter implements ResponseListener {

  /**
   * Not checked for null here; a null listener fails only later, inside the posted runnable on the
   * main thread.
   */
  final RetailsRequestListener listener;

  RetailsListenerAdapter(RetailsRequestListener listener) {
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
   * Can be called directly with a list. It returns before the listener runs, which happens once
   * the main thread executes the posted ResultDelivery.
   */
  public void notifyFinished(final List retails) {
    ThreadDispatcher.runOnMain(new ResultDelivery(this, retails));
  }

  /**
   * Runs on the main thread and hands the retail list to the caller's listener unchanged.
   */
  static class ResultDelivery implements Runnable {

    final RetailsListenerAdapter parent;
    final List list;

    ResultDelivery(RetailsListenerAdapter parent, List list) {
      super();
      this.parent = parent;
      this.list = list;
    }

    @Override
    public void run() {
      parent.listener.onRequestFinished(list);
    }
  }

  /**
   * Pairs one RequestException with its adapter until run. A fresh instance per onError call means
   * each failure reaches the listener once.
   */
  static class ErrorDelivery implements Runnable {

    final RetailsListenerAdapter parent;
    final RequestException error;

    ErrorDelivery(RetailsListenerAdapter parent, RequestException error) {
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
