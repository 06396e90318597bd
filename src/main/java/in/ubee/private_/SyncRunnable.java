/*
 * A one-shot Runnable that lets another thread block in await until execute has run.
 */
package in.ubee.private_;

public abstract class SyncRunnable implements Runnable {

    private boolean done;

    /**
     * Method that runs when the runnable is being executed.
     */
    public abstract void execute();

    /**
     * Waits for the runnable to finish its job.
     */
    public void await() {
        synchronized (this) {
            while (!done) {
                try {
                    // Interrupts are swallowed and the loop goes on, so await returns only once
                    // run has finished. The loop also guards against spurious wakeups.
                    wait();
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }
    }

    @Override
    public final void run() {
        if (done) {
            throw new RuntimeException("SyncRunnable should be used only once");
        }
        try {
            execute();
        } finally {
            // done is set in finally, so a waiter is released even when execute throws. That
            // exception goes to the running thread, not to the waiter.
            synchronized (this) {
                done = true;
                notifyAll();
            }
        }
    }
}
