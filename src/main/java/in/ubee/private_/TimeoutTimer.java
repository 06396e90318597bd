/*
 * Runs one task on the main thread after a delay; schedule, cancel, the state queries and the
 * firing runnable share this object's lock, so a cancel and a firing never both succeed.
 */
package in.ubee.private_;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * Runs a task on the main thread once a timeout passes, unless cancelled first.
 */
public class TimeoutTimer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;
    private boolean cancelled;
    private boolean expired;

    /**
     * Starts (or restarts) the timer.
     */
    public synchronized void schedule(final Runnable task, long delay, TimeUnit unit) {
        // Drops every callback on this handler, so an earlier schedule never fires after a
        // restart.
        handler.removeCallbacksAndMessages(null);
        cancelled = false;
        expired = false;
        pending = new Runnable() {
            @Override
            public void run() {
                synchronized (TimeoutTimer.this) {
                    // A runnable from an earlier schedule that was already dequeued no longer
                    // equals pending and quits, so only the latest schedule runs its task.
                    if (cancelled || pending != this) {
                        return;
                    }
                    expired = true;
                    pending = null;
                }
                // Runs outside the lock, so the task can call back into this timer without holding
                // the monitor.
                task.run();
            }
        };
        handler.postDelayed(pending, unit.toMillis(delay));
    }

    /**
     * Stops the timer. False when the timeout had already fired or the timer was cancelled before.
     */
    public synchronized boolean cancel() {
        // A timer that was never scheduled also passes this check and returns true.
        if (cancelled || expired) {
            return false;
        }
        cancelled = true;
        pending = null;
        handler.removeCallbacksAndMessages(null);
        return true;
    }

    /**
     * Scheduled and neither fired nor cancelled.
     */
    public synchronized boolean isActive() {
        return pending != null;
    }

    public synchronized boolean isExpired() {
        return expired;
    }
}
