package in.ubee.api;

import in.ubee.models.MapSvgObject;

/**
 * Runs on the main thread and hands the map SVG object to the caller's listener unchanged.
 */
class Ubee$5$1 implements Runnable {

  final Ubee$5 parent;
  final MapSvgObject svgObject;

  Ubee$5$1(Ubee$5 parent, MapSvgObject svgObject) {
    super();
    this.parent = parent;
    this.svgObject = svgObject;
  }

  @Override
  public void run() {
    parent.listener.onRequestFinished(svgObject);
  }
}
