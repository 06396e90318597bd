package in.ubee.api;

import java.util.List;

/**
 * Runs on the main thread and hands the map floors to the caller's listener unchanged.
 */
class Ubee$3$1 implements Runnable {

  final Ubee$3 parent;
  final List mapFloors;

  Ubee$3$1(Ubee$3 parent, List mapFloors) {
    super();
    this.parent = parent;
    this.mapFloors = mapFloors;
  }

  @Override
  public void run() {
    parent.listener.onRequestFinished(mapFloors);
  }
}
