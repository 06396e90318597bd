package in.ubee.api;

import in.ubee.api.communication.listeners.ImageRequestListener;
import in.ubee.api.exception.util.ExceptionMapping;
import in.ubee.private_.RequestException;

/**
 * Reports a RequestException thrown while starting requestRetailImage. The mapping runs only when
 * this executes on the main thread.
 */
final class Ubee$15 implements Runnable {

  final ImageRequestListener listener;
  final RequestException error;

  Ubee$15(ImageRequestListener listener, RequestException error) {
    super();
    this.listener = listener;
    this.error = error;
  }

  @Override
  public void run() {
    listener.onRequestFailed(ExceptionMapping.parseException(error));
  }
}
