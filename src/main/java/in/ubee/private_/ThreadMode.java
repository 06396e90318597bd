/*
 * Names the two targets ThreadDispatcher can send a Runnable to: its shared background thread or
 * the main thread.
 */
package in.ubee.private_;

public enum ThreadMode {

    BACKGROUND, MAIN_THREAD
}
