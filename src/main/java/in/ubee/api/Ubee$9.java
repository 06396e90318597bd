package in.ubee.api;

import in.ubee.api.communication.listeners.CategoriesRequestListener;
import in.ubee.api.exception.util.ExceptionMapping;
import in.ubee.private_.RequestException;

/**
 * Reports a RequestException thrown while starting requestAdsCategories. The mapping runs only
 * when this executes on the main thread.
 */
final class Ubee$9 implements Runnable {

  final CategoriesRequestListener listener;
  final RequestException error;

  Ubee$9(CategoriesRequestListener listener, RequestException error) {
    super();
    this.listener = listener;
    this.error = error;
  }

  @Override
  public void run() {
    listener.onRequestFailed(ExceptionMapping.parseException(error));
  }
}
