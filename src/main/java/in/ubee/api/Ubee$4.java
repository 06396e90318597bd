package in.ubee.api;

import in.ubee.api.communication.listeners.RetailMapsRequestListener;
import in.ubee.api.exception.util.ExceptionMapping;
import in.ubee.private_.RequestException;

/**
 * Reports a RequestException thrown while starting requestMaps. The mapping runs only when this
 * executes on the main thread.
 */
final class Ubee$4 implements Runnable {

  final RetailMapsRequestListener listener;
  final RequestException error;

  Ubee$4(RetailMapsRequestListener listener, RequestException error) {
    super();
    this.listener = listener;
    this.error = error;
  }

  @Override
  public void run() {
    listener.onRequestFailed(ExceptionMapping.parseException(error));
  }
}
