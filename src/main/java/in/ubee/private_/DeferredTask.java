/*
 * Wraps a task body, execute, so that it is skipped if cancel came before run began and reports
 * when it has finished. The object's monitor guards the cancelled, scheduled and finished flags.
 * runLock keeps two threads from running execute on the same instance at once. startTime is taken
 * at construction, so getElapsedTime measures from creation, not from when run began.
 */
package in.ubee.private_;

import android.os.SystemClock;

import java.util.concurrent.locks.ReentrantLock;

public abstract class DeferredTask implements Runnable {

    private long startTime = SystemClock.elapsedRealtime();

    private ReentrantLock runLock = new ReentrantLock();

    private boolean cancelled;

    private boolean scheduled;

    private boolean finished;

    /**
     * Method that runs the task inside the pool thread.
     */
    public abstract void execute();

    /**
     * Returns the elapsed time in milliseconds since the task
     * was created.
     */
    public long getElapsedTime() {
        return SystemClock.elapsedRealtime() - startTime;
    }

    /**
     * Tries to cancel the task.
     */
    public synchronized void cancel() {
        cancelled = true;
    }

    /**
     * Returns whether the task has finished running.
     */
    public synchronized boolean isFinished() {
        return finished;
    }

    @Override
    public void run() {
        try {
            synchronized (this) {
                // If someone has cancelled the task before it could be scheduled
                // do nothing return
                if (!cancelled) {
                    scheduled = true;
                }
            }

            runLock.lock();

            if (scheduled) {
                execute();
            }
            // finished is set even when execute was skipped after a cancel. If execute throws,
            // this block is skipped and finished stays false.
            synchronized (this) {
                scheduled = false;
                finished = true;
            }
        } finally {
            if (runLock.isHeldByCurrentThread()) {
                runLock.unlock();
            }
        }
    }
}
