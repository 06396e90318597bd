package in.ubee.api;

import in.ubee.api.communication.listeners.RetailsRequestListener;
import in.ubee.private_.RequestException;
import in.ubee.private_.ResponseListener;
import in.ubee.private_.ThreadDispatcher;

import java.util.List;

/**
 * Adapts ResponseListener for requestRetails. Results may arrive on any thread; every outcome is
 * re-posted to the main thread.
 */
final class Ubee$10 implements ResponseListener {

  final RetailsRequestListener listener;

  Ubee$10(RetailsRequestListener listener) {
    super();
    this.listener = listener;
  }

  @Override
  public void onError(final RequestException error) {
    ThreadDispatcher.runOnMain(new Ubee$10$2(this, error));
  }

  @Override
  public void onSuccess(Object result) {
    // Unchecked cast: a non-List result throws ClassCastException on the calling thread, and
    // nothing is posted.
    notifyFinished((List) result);
  }

  public void notifyFinished(final List retails) {
    ThreadDispatcher.runOnMain(new Ubee$10$1(this, retails));
  }
}
