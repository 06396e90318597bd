/*
 * Runs a task body as a DeferredTask and routes any Throwable to onFailure. It can schedule itself
 * on BackgroundExecutor after a randomised delay in seconds.
 */
package in.ubee.private_;

import android.util.Log;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public abstract class RetryTask extends DeferredTask {

    static final String TAG = LogHelper.tagFor(RetryTask.class);

    /**
     * baseDelay and jitter are public, static and shared by every RetryTask.
     */
    public static int baseDelay = 20;

    public static int jitter = 10;

    protected abstract void performTask();

    protected abstract void onFailure(Throwable error);

    protected RetryTask() {
    }

    @Override
    public void execute() {
        // Catching Throwable keeps run from failing, so DeferredTask still marks the task finished
        // unless onFailure itself throws.
        try {
            performTask();
        } catch (Throwable e) {
            onFailure(e);
        }
    }

    /**
     * Adds the current instance to the background executor
     *
     * @param taskName Task name used in the log message
     */
    public void schedule(String taskName) {
        Random rand = new Random();
        // With the defaults the delay is 20 to 30 seconds inclusive. jitter must be zero or more,
        // since nextInt throws IllegalArgumentException for a bound below 1.
        long delay = baseDelay + rand.nextInt(jitter + 1);
        if (DebugFlags.isLoggingEnabled()) Log.i(TAG, "Scheduling task " + taskName + " in " + delay + " seconds");
        BackgroundExecutor.schedule(this, delay, TimeUnit.SECONDS);
    }
}
