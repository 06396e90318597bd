package in.ubee.api;

import android.graphics.Bitmap;

/**
 * Runs on the main thread and hands the thumbnail bitmap to the caller's listener unchanged.
 */
class Ubee$16$1 implements Runnable {

  final Ubee$16 parent;
  final Bitmap bitmap;

  Ubee$16$1(Ubee$16 parent, Bitmap bitmap) {
    super();
    this.parent = parent;
    this.bitmap = bitmap;
  }

  @Override
  public void run() {
    parent.listener.onRequestFinished(bitmap);
  }
}
