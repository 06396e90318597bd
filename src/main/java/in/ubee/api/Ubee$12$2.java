package in.ubee.api;

import in.ubee.api.exception.util.ExceptionMapping;
import in.ubee.private_.RequestException;

class Ubee$12$2 implements Runnable {

  final Ubee$12 parent;
  final RequestException error;

  Ubee$12$2(Ubee$12 parent, RequestException error) {
    super();
    this.parent = parent;
    this.error = error;
  }

  @Override
  public void run() {
    // Mapping happens here on the main thread, when the failure is delivered, not when it arrives.
    parent.listener
        .onRequestFailed(ExceptionMapping.parseException(error));
  }
}
