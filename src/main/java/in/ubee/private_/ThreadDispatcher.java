/*
 * Chooses the thread a Runnable runs on: the Android main thread through a Handler on the main
 * Looper, or one shared background thread started when the class loads. The post methods always
 * enqueue, while runOn and the methods built on it run the action inline when the caller already
 * qualifies. postBackground and runOn with BACKGROUND treat any thread other than the UI thread as
 * background. Such work may therefore run on the caller's own thread rather than on the shared
 * one.
 */
package in.ubee.private_;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public final class ThreadDispatcher {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private static BackgroundThread backgroundThread = new BackgroundThread("SdkCore - Background");

    static {
        // Starting in the static initialiser means the thread exists before any dispatch; this
        // class never stops it.
        backgroundThread.start();
    }

    /**
     * Posts the runnable to be run as soon as possible on the given thread.
     *
     * @param action The Runnable to run
     * @param on     The thread mode on which to run the runnable
     */
    public static void postOn(Runnable action, ThreadMode on) {
        // Modes other than BACKGROUND and MAIN_THREAD, null included, post nothing.
        if (on == ThreadMode.BACKGROUND) {
            backgroundThread.postFront(action);
        } else if (on == ThreadMode.MAIN_THREAD) {
            mainHandler.postAtFrontOfQueue(action);
        }
    }

    /**
     * Runs the runnable on the background thread. If the current thread is not the UI thread,
     * then it will run the action immediately.
     *
     * @param action The Runnable to run
     */
    public static void postBackground(Runnable action) {
        runOn(action, ThreadMode.BACKGROUND);
    }

    /**
     * Posts the runnable to be run as soon as possible on the main thread.
     *
     * @param action The Runnable to run
     */
    public static void postMain(Runnable action) {
        postOn(action, ThreadMode.MAIN_THREAD);
    }

    /**
     * Posts the runnable to be run on the given thread after the given delay.
     *
     * @param action  The Runnable to run
     * @param on      The thread mode on which to run the runnable
     * @param time    The time parameter, used with the unit to calculate the delay
     * @param unit    The time unit of the delay
     */
    public static void postOnDelayed(Runnable action, ThreadMode on, long time, TimeUnit unit) {
        long timeInMillis = time;
        if (unit != TimeUnit.MILLISECONDS) {
            timeInMillis = unit.toMillis(time);
        }
        // Example: zero or a negative time, in any unit, goes through runOn and may execute
        // inline; 2 SECONDS is 2000 ms and is delayed.
        if (timeInMillis <= 0) {
            runOn(action, on);
        } else {
            if (on == ThreadMode.BACKGROUND) {
                // The original time and unit are passed because BackgroundThread.postDelayed does
                // its own conversion.
                backgroundThread.postDelayed(action, time, unit);
            } else {
                mainHandler.postDelayed(action, timeInMillis);
            }
        }
    }

    /**
     * Posts the runnable to be run on the main thread after the given delay.
     *
     * @param action  The Runnable to run
     * @param time    The time parameter, used with the unit to calculate the delay
     * @param unit    The time unit of the delay
     */
    public static void postMainDelayed(Runnable action, long time, TimeUnit unit) {
        postOnDelayed(action, ThreadMode.MAIN_THREAD, time, unit);
    }

    /**
     * Runs the given Runnable on the main thread. If the current thread is the UI thread, then
     * it will run the action immediately.
     *
     * @param action The Runnable to run
     */
    public static void runOnMain(Runnable action) {
        runOn(action, ThreadMode.MAIN_THREAD);
    }

    /**
     * Runs the given Runnable on the given thread. If the current thread is the same as the given
     * then it will run the action immediately.
     *
     * @param action The Runnable to run
     * @param on     The thread mode on which to run the runnable
     */
    public static void runOn(Runnable action, ThreadMode on) {
        if (on == ThreadMode.BACKGROUND) {
            if (Validator.isUiThread()) {
                backgroundThread.post(action);
            } else {
                action.run();
            }
        } else {
            // Any mode other than BACKGROUND, null included, lands in this main-thread branch.
            if (!Validator.isUiThread()) {
                mainHandler.post(action);
            } else {
                action.run();
            }
        }
    }
}
