package in.ubee.api;

import java.util.List;

/**
 * Runs on the main thread and hands the store list to the caller's listener unchanged.
 */
class Ubee$7$1 implements Runnable {

  final Ubee$7 parent;
  final List stores;

  Ubee$7$1(Ubee$7 parent, List stores) {
    super();
    this.parent = parent;
    this.stores = stores;
  }

  @Override
  public void run() {
    parent.listener.onRequestFinished(stores);
  }
}
