package in.ubee.api;

import java.util.List;

/**
 * Runs on the main thread and hands the nearest retails to the caller's listener unchanged.
 */
class Ubee$12$1 implements Runnable {

  final Ubee$12 parent;
  final List retails;

  Ubee$12$1(Ubee$12 parent, List retails) {
    super();
    this.parent = parent;
    this.retails = retails;
  }

  @Override
  public void run() {
    parent.listener.onRequestFinished(retails);
  }
}
