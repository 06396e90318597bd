/*
 * Runs posted Runnables one at a time on a single HandlerThread, created by start and ended by
 * stop. start builds the thread and a Handler bound to its Looper. The post methods then queue
 * work through that Handler, at the front, at the back or after a delay. Every post method does
 * nothing while the object is not started, so work posted before start or after stop is dropped
 * without notice. After stop, start may be called again and creates a new thread and Handler.
 */
package in.ubee.private_;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * Wrapper class for the Thread and Handler classes to make it easier
 * to communicate with a background thread through a message queue.
 */
public final class BackgroundThread {

    private final String name;

    private Thread.UncaughtExceptionHandler exceptionHandler;

    private Handler handler;

    private HandlerThread thread;

    /**
     * Guards every post method and keeps start from creating a second thread while one is running.
     */
    private boolean started;

    /**
     * Creates a new instance of this object.
     *
     * @param name The name of the Thread.
     */
    public BackgroundThread(String name) {
        this.name = name;
    }

    /**
     * Creates a new instance of this object.
     *
     * @param name             The name of the Thread.
     * @param exceptionHandler Thread unhandled exception handler.
     */
    public BackgroundThread(String name, Thread.UncaughtExceptionHandler exceptionHandler) {
        this.name = name;
        this.exceptionHandler = exceptionHandler;
    }

    /**
     * Starts the internal Handler and the internal Thread on top of it.
     */
    public void start() {
        if (!started) {
            thread = new HandlerThread(name);
            thread.start();
            // HandlerThread.getLooper blocks until the new thread has prepared its Looper, so the
            // Handler is bound to that thread and not to the caller's.
            handler = new Handler(thread.getLooper());
            if (exceptionHandler != null) {
                thread.setUncaughtExceptionHandler(exceptionHandler);
            }
            started = true;
        }
    }

    /**
     * Posts the given runnable as the next to be run on the handled thread.
     *
     * @param action The runnable to execute.
     */
    public void postFront(Runnable action) {
        if (started) {
            handler.postAtFrontOfQueue(action);
        }
    }

    /**
     * Posts the given runnable to be run on the handled thread delayed
     * for at least the given delay.
     *
     * @param action The runnable to execute.
     * @param delay  The delay to use when posting the runnable.
     * @param unit   The time unit to be used on the delay calculation.
     */
    public void postDelayed(Runnable action, long delay, TimeUnit unit) {
        if (started) {
            long delayInMillis = delay;
            // Example: 2 in TimeUnit.SECONDS becomes 2000 ms; milliseconds pass through unchanged.
            if (unit != TimeUnit.MILLISECONDS) {
                delayInMillis = unit.toMillis(delay);
            }
            handler.postDelayed(action, delayInMillis);
        }
    }

    /**
     * Retrieves the handler of the handled thread.
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Posts the given runnable to be run as the next on the message queue
     * and blocks the caller until it's executed. Used to guarantee
     * the execution order of given tasks if they happen on different threads.
     *
     * @param action The runnable to execute.
     */
    public void postAndWait(final Runnable action) {
        // When the object is not started, the action is never run and the call returns at once.
        if (started) {
            if (Looper.myLooper() == handler.getLooper()) {
                // If this is done on the handled thread this will generate a deadlock, fail fast
                throw new RuntimeException("Calling Handler.post and wait inside the handler thread");
            }
            // The SyncRunnable lets the caller block in await until the action has run on the
            // handler thread. Posting it at the front means it runs before anything already
            // queued.
            SyncRunnable sync = new SyncRunnable() {
                @Override
                public void execute() {
                    action.run();
                }
            };

            handler.postAtFrontOfQueue(sync);
            sync.await();
        }
    }

    /**
     * Retrieves the looper of the handled thread.
     */
    public Looper getLooper() {
        // Reads the Handler directly, so calling this before the first start throws
        // NullPointerException.
        return handler.getLooper();
    }

    /**
     * Posts the given runnable to be run at the end of the message queue.
     *
     * @param action The runnable to execute.
     */
    public void post(Runnable action) {
        if (started) {
            handler.post(action);
        }
    }

    /**
     * Stops the handled thread and releases any resources held by it.
     */
    public void stop() {
        if (started) {
            started = false;
            // quit drops messages still in the queue, delayed ones included, and lets the Looper
            // end once the current message finishes.
            thread.quit();
        }
    }
}
