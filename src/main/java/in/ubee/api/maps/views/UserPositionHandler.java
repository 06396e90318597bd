/*
 * Invalidates its view on the main thread when message 0 arrives, so another thread can request
 * redraws; the view is held weakly and skipped once collected.
 */
package in.ubee.api.maps.views;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

class UserPositionHandler extends Handler {
	private final WeakReference viewRef;

	public UserPositionHandler(View view) {
		super(Looper.getMainLooper());
		
		viewRef = new WeakReference(view);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			View view = (View) viewRef.get();
			if (view != null)
				view.invalidate();
		}
	}
}
