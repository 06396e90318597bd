/*
 * Bridges the internal response callback for store lists to the public StoresRequestListener.
 * onSuccess casts the raw result to a List and hands it to notifyFinished, which posts a
 * ResultDelivery; onError posts an ErrorDelivery. Both are queued via ThreadDispatcher.runOnMain
 * and call the listener held by their parent adapter.
 */
package in.ubee.api;

import in.ubee.api.communication.listeners.StoresRequestListener;
import in.ubee.api.exception.util.ExceptionMapping;
import in.ubee.private_.RequestException;
import in.ubee.private_.ResponseListener;
import in.ubee.private_.ThreadDispatcher;

import java.util.List;

/**
 * Adapts ResponseListener for requestStores. Results may arrive on any thread; every outcome is
 * re-posted to the main thread.
 */
final class StoresListenerAdapter implements ResponseListener {

  /**
   * Not checked for null; a null listener fails only inside the runnable, on the main thread.
   */
  final StoresRequestListener listener;

  StoresListenerAdapter(StoresRequestListener listener) {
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
   * Also usable directly with a store list. It returns at once, and the listener is called when
   * the main thread runs the ResultDelivery.
   */
  public void notifyFinished(final List stores) {
    ThreadDispatcher.runOnMain(new ResultDelivery(this, stores));
  }

  /**
   * Runs on the main thread and hands the store list to the caller's listener unchanged.
   */
  static class ResultDelivery implements Runnable {

    final StoresListenerAdapter parent;
    final List stores;

    ResultDelivery(StoresListenerAdapter parent, List stores) {
      super();
      this.parent = parent;
      this.stores = stores;
    }

    @Override
    public void run() {
      parent.listener.onRequestFinished(stores);
    }
  }

  /**
   * Holds one failure and its adapter until the main thread runs it; each onError posts its own
   * instance.
   */
  static class ErrorDelivery implements Runnable {

    final StoresListenerAdapter parent;
    final RequestException error;

    ErrorDelivery(StoresListenerAdapter parent, RequestException error) {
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
