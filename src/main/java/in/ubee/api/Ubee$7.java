package in.ubee.api;

import in.ubee.api.communication.listeners.StoresRequestListener;
import in.ubee.private_.RequestException;
import in.ubee.private_.ResponseListener;
import in.ubee.private_.ThreadDispatcher;

import java.util.List;

/**
 * Adapts ResponseListener for requestStores. Results may arrive on any thread; every outcome is
 * re-posted to the main thread.
 */
final class Ubee$7 implements ResponseListener {

  final StoresRequestListener listener;

  Ubee$7(StoresRequestListener listener) {
    super();
    this.listener = listener;
  }

  @Override
  public void onError(final RequestException error) {
    ThreadDispatcher.runOnMain(new Ubee$7$2(this, error));
  }

  @Override
  public void onSuccess(Object result) {
    // Unchecked cast: a non-List result throws ClassCastException on the calling thread, and
    // nothing is posted.
    notifyFinished((List) result);
  }

  public void notifyFinished(final List stores) {
    ThreadDispatcher.runOnMain(new Ubee$7$1(this, stores));
  }
}
