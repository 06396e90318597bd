package in.ubee.private_;

import java.util.concurrent.atomic.AtomicInteger;

/** Base class that calls {@link #onFinished()} once the count reaches zero. */
public abstract class CountdownTask {

	private AtomicInteger remaining;

	protected abstract void onFinished();

	/**
	 * Must be called before countDown.
	 */
	public void setCount(int count) {
		remaining = new AtomicInteger(count);
	}

	public void countDown() {
		int value = remaining.decrementAndGet();
		// Fires only on reaching exactly zero. Further calls go negative and never fire again.
		if (value == 0) {
			// we are done
			onFinished();
		}
	}
}
