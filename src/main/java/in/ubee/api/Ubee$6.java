package in.ubee.api;

import in.ubee.api.communication.listeners.RetailMapImageRequestListener;
import in.ubee.api.exception.util.ExceptionMapping;
import in.ubee.private_.RequestException;

/**
 * Reports a RequestException thrown while starting requestMapImage. The mapping runs only when
 * this executes on the main thread.
 */
final class Ubee$6 implements Runnable {

  final RetailMapImageRequestListener listener;
  final RequestException error;

  Ubee$6(RetailMapImageRequestListener listener, RequestException error) {
    super();
    this.listener = listener;
    this.error = error;
  }

  @Override
  public void run() {
    listener.onRequestFailed(ExceptionMapping.parseException(error));
  }
}
