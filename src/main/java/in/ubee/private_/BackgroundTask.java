package in.ubee.private_;

import android.os.Handler;
import android.os.Looper;

/** Base class to execute tasks in background threads. */
public abstract class BackgroundTask {

	private Handler mainHandler;

	private boolean started;
	private volatile boolean cancelled;

	public BackgroundTask() {
		// Bound to the main looper, so postToMain runs on the main thread whichever thread created
		// the task.
		this.mainHandler = new Handler(Looper.getMainLooper());
	}

	/** Override this method to perform some computation in a background thread */
	public abstract void doInBackground();

	/** Post to main thread the following runnable. */
	public void postToMain(Runnable runnable) {
		mainHandler.post(runnable);
	}

	/** Override this method to perform some computation after the task has been cancelled. */
	protected void onCancelled() {
		// empty
	}

	/** Run {@link #doInBackground()} on a background thread. */
	public final void execute() {
		started = true;
		// Each call to execute submits another run.
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				doInBackground();
			}
		});
	}

	/**
	 * Only sets the flag and calls onCancelled. Running background work goes on unless it checks
	 * isCancelled.
	 */
	public final void cancel() {
		cancelled = true;
		onCancelled();
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
