package in.ubee.api;

import android.graphics.Bitmap;

/**
 * Runs on the main thread and hands the retail image to the caller's listener unchanged.
 */
class Ubee$14$1 implements Runnable {

  final Ubee$14 parent;
  final Bitmap bitmap;

  Ubee$14$1(Ubee$14 parent, Bitmap bitmap) {
    super();
    this.parent = parent;
    this.bitmap = bitmap;
  }

  @Override
  public void run() {
    parent.listener.onRequestFinished(bitmap);
  }
}
