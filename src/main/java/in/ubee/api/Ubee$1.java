package in.ubee.api;

import in.ubee.api.communication.listeners.CategoriesRequestListener;
import in.ubee.private_.RequestException;
import in.ubee.private_.ResponseListener;
import in.ubee.private_.ThreadDispatcher;

import java.util.List;

/**
 * Adapts the internal ResponseListener to CategoriesRequestListener. Results may arrive on any
 * thread; every outcome is re-posted to the main thread.
 */
final class Ubee$1 implements ResponseListener {

  final CategoriesRequestListener listener;

  Ubee$1(CategoriesRequestListener listener) {
    super();
    this.listener = listener;
  }

  @Override
  public void onError(final RequestException error) {
    ThreadDispatcher.runOnMain(new Ubee$1$2(this, error));
  }

  @Override
  public void onSuccess(Object result) {
    // Unchecked cast: a non-List result throws ClassCastException on the calling thread, and
    // nothing is posted.
    notifyFinished((List) result);
  }

  public void notifyFinished(final List list) {
    ThreadDispatcher.runOnMain(new Ubee$1$1(this, list));
  }
}
