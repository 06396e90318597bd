package in.ubee.api;

import in.ubee.api.exception.util.ExceptionMapping;
import in.ubee.private_.RequestException;

class Ubee$7$2 implements Runnable {

  final Ubee$7 parent;
  final RequestException error;

  Ubee$7$2(Ubee$7 parent, RequestException error) {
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
