/*
 * Shares one writable SQLite database between callers by reference count and closes it after a
 * period with no new opens. openDatabase increments openCount, opens the database on the move from
 * 0 to 1, and restarts a timer that runs CloseTask, while releaseDatabase only decrements.
 * CloseTask closes the database only if the count is zero when the timer fires, so each
 * openDatabase needs a matching releaseDatabase.
 */
package in.ubee.private_;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class TimedDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Also read by CloseTask when the timer fires.
     */
    final AtomicInteger openCount = new AtomicInteger();
    SQLiteDatabase database;
    private Runnable closeTask = new CloseTask(this);
    private TimeoutTimer closeScheduler;

    /**
     * Held weakly, so the helper does not keep the handler alive. reportError drops errors once
     * the handler is gone or when none was given.
     */
    private WeakReference handler;

    protected TimedDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, Thread.UncaughtExceptionHandler handler) {
        super(context, name, factory, version);

        if (handler != null) {
            this.handler = new WeakReference(handler);
        }
    }

    protected final void reportError(Throwable throwable) {

        if (this.handler != null) {
            final Thread.UncaughtExceptionHandler exceptionHandler = (Thread.UncaughtExceptionHandler) this.handler.get();

            if (exceptionHandler != null) {
                exceptionHandler.uncaughtException(Thread.currentThread(), throwable);
            }
        }
    }

    protected int getCloseDelaySeconds() {
        // Subclasses may override this to change the delay.
        return 60;   //one minute
    }

    public SQLiteDatabase openDatabase() {

        synchronized(this) {
            SQLiteDatabase result = null;

            try {
                // Only the first holder opens the database; later holders reuse the same instance.
                if (openCount.incrementAndGet() == 1) {
                    this.database = getWritableDatabase();
                }

                synchronized (this) {
                    if (closeScheduler != null) {
                        closeScheduler.cancel();
                    }

                    closeScheduler = new TimeoutTimer();
                    // Each open pushes the close back by the full delay, for example 60 seconds
                    // after the latest openDatabase.
                    closeScheduler.schedule(this.closeTask, getCloseDelaySeconds(), TimeUnit.SECONDS);
                }

                result = this.database;

            } catch (Throwable throwable) {
                // Failures are reported, not thrown, and the method then returns null.
                reportError(throwable);
            }

            return result;
        }
    }

    public synchronized void releaseDatabase() {
        // Closes nothing itself; closing waits for the scheduled CloseTask.
        openCount.decrementAndGet();
    }

}
