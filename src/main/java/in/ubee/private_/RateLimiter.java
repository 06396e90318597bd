package in.ubee.private_;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lets an operation start only when none is running and the given interval has passed since the last run.
 */
public final class RateLimiter {

	AtomicBoolean running;

	long lastRunTime;

	long intervalMillis;

	public RateLimiter(long intervalMillis) {
		this.intervalMillis = intervalMillis;
		this.running = new AtomicBoolean(false);
	}

	/**
	 * On true the flag stays set until markRun, so the caller must call markRun or every later
	 * call fails. lastRunTime starts at 0, so the first call passes.
	 */
	public boolean tryAcquire() {
		if (running.compareAndSet(false, true)) {
			long currentTime = System.currentTimeMillis();
			// The comparison is strict, so elapsed time equal to the interval is refused.
			if (currentTime - lastRunTime > intervalMillis) {
				return true;
			}

			// reset flag, we cannot use it for now
			running.set(false);
		}
		return false;
	}

	/**
	 * The user has finished the operation. Update last executed time.
	 */
	public void markRun() {
		// The run time is stored before the flag is cleared, so a caller that takes the flag sees it.
		lastRunTime = System.currentTimeMillis();
		running.set(false);
	}
}
