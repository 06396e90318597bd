package in.ubee.api;

import in.ubee.api.communication.listeners.StoresRequestListener;
import in.ubee.api.exception.util.ExceptionMapping;
import in.ubee.private_.RequestException;

/**
 * Reports a RequestException thrown while starting requestStores. The mapping runs only when this
 * executes on the main thread.
 */
final class Ubee$8 implements Runnable {

  final StoresRequestListener listener;
  final RequestException error;

  Ubee$8(StoresRequestListener listener, RequestException error) {
    super();
    this.listener = listener;
    this.error = error;
  }

  @Override
  public void run() {
    listener.onRequestFailed(ExceptionMapping.parseException(error));
  }
}
