package in.ubee.api;

import java.util.List;

/**
 * Runs on the main thread and hands the category list to the caller's listener unchanged.
 */
class Ubee$1$1 implements Runnable {

  final Ubee$1 parent;
  final List list;

  Ubee$1$1(Ubee$1 parent, List list) {
    super();
    this.parent = parent;
    this.list = list;
  }

  @Override
  public void run() {
    parent.listener.onRequestFinished(list);
  }
}
