package in.ubee.api;

import java.util.List;

/**
 * Runs on the main thread and hands the retail list to the caller's listener unchanged.
 */
class Ubee$10$1 implements Runnable {

  final Ubee$10 parent;
  final List list;

  Ubee$10$1(Ubee$10 parent, List list) {
    super();
    this.parent = parent;
    this.list = list;
  }

  @Override
  public void run() {
    parent.listener.onRequestFinished(list);
  }
}
