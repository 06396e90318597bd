package in.ubee.api.maps.views;

import android.util.Log;

class UserPositionAnimator extends Thread {
	final UserPositionView view;

	private final float startRadius;
	private final float endRadius;
	private final int duration;
	private volatile boolean stopped;

	public UserPositionAnimator(UserPositionView view, float start, float end, int duration) {
		super();
		
		this.view = view;
		this.startRadius = start;
		this.endRadius = end;
		this.duration = duration;
		stopped = false;
	}
	
	/* Initial rate of change; together with the deceleration the radius reaches its end value after the duration. */
	private float computeInitialVelocity(float start, float end, int duration) {
		return 2 * (end - start) / duration;
	}
	
	private float computeAcceleration(float initialVelocity, int duration) {
		return - initialVelocity / duration;
	}
	
	@Override
	public void interrupt() {
		// The flag is what ends the loop, because the catch below swallows the
		// InterruptedException raised in sleep. It is set first, so the woken loop sees it.
		stopped = true;
		super.interrupt();
	}

	@Override
	public void run() {
		// The curve starts at startRadius and reaches endRadius at duration. With 0 to 40 over
		// 1600 ms, the radius is 30 at 800 ms.
		float initialVelocity = computeInitialVelocity(startRadius, endRadius, duration);
		float acceleration = computeAcceleration(initialVelocity, duration);

		// One step every 33 ms, and each step asks the handler to redraw.
		for (int i = 0; !stopped && i < duration; i += 33) {
			try {
				view.animatedRadius =  startRadius + initialVelocity * i + acceleration * i * i / 2;

				view.handler.sendEmptyMessage(0);

				sleep(33);
			} catch (InterruptedException e) {
				Log.w("", e.getCause());
			}
		}
	}
}
