package in.ubee.api;

import in.ubee.api.communication.listeners.RetailsRequestListener;
import in.ubee.api.exception.util.ExceptionMapping;
import in.ubee.private_.RequestException;

/**
 * Reports a RequestException thrown while starting requestNearestRetailsByOffer. The mapping runs
 * only when this executes on the main thread.
 */
final class Ubee$13 implements Runnable {

  final RetailsRequestListener listener;
  final RequestException error;

  Ubee$13(RetailsRequestListener listener, RequestException error) {
    super();
    this.listener = listener;
    this.error = error;
  }

  @Override
  public void run() {
    listener.onRequestFailed(ExceptionMapping.parseException(error));
  }
}
