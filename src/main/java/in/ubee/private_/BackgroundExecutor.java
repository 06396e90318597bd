/*
 * Shared scheduler with two threads from PriorityThreadFactory; execute and runInBackground do the
 * same thing, and schedule runs a task once after the delay.
 */
package in.ubee.private_;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's shared background threads.
 */
public final class BackgroundExecutor {

    private static final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(2, new PriorityThreadFactory("Background"));

    private BackgroundExecutor() {
    }

    public static void execute(Runnable task) {
        executor.execute(task);
    }

    public static void runInBackground(Runnable task) {
        executor.execute(task);
    }

    public static void schedule(Runnable task, long delay, TimeUnit unit) {
        executor.schedule(task, delay, unit);
    }
}
