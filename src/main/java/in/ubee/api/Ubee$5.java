package in.ubee.api;

import in.ubee.api.communication.listeners.RetailMapImageRequestListener;
import in.ubee.models.MapSvgObject;
import in.ubee.private_.RequestException;
import in.ubee.private_.ResponseListener;
import in.ubee.private_.ThreadDispatcher;

/**
 * Adapts ResponseListener for requestMapImage. Results may arrive on any thread; every outcome is
 * re-posted to the main thread.
 */
final class Ubee$5 implements ResponseListener {

  final RetailMapImageRequestListener listener;

  Ubee$5(RetailMapImageRequestListener listener) {
    super();
    this.listener = listener;
  }

  public void notifyFinished(final MapSvgObject svgObject) {
    ThreadDispatcher.runOnMain(new Ubee$5$1(this, svgObject));
  }

  @Override
  public void onError(final RequestException error) {
    ThreadDispatcher.runOnMain(new Ubee$5$2(this, error));
  }

  @Override
  public void onSuccess(Object result) {
    // Unchecked cast: a result that is not a MapSvgObject throws ClassCastException on the calling
    // thread, and nothing is posted.
    notifyFinished((MapSvgObject) result);
  }
}
