/*
 * A ScanManager's handler runs this task to start scanning. It copies the callback into the
 * manager, makes the manager the listener of its Wi-Fi scanner and location tracker, and then
 * queues the repeat task. It writes the manager's fields directly and posts every follow-up to
 * owner.handler, so those follow-ups run after it, in queue order, on the same thread.
 */
package in.ubee.private_;

/**
 * Wires the scanner and tracker to the manager on the scan thread, then starts the repeat loop.
 */
class ScanStartTask implements Runnable {

    final ScanManager owner;
    /**
     * Held here until run copies it into the manager.
     */
    final ScanDataListener callback;

    ScanStartTask(ScanManager scanManager, final ScanDataListener callback) {
        this.owner = scanManager;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            owner.running = true;
            // Set before receivers and updates are registered, so early events reach the listener.
            owner.callback = callback;

            // Registers the WiFi receiver on the scan thread's handler.
            owner.wifiScanner.setListener(owner);

            // Start locationManager Location update
            // on Passive Provider, using the scan thread's looper.
            owner.locationTracker.startPassiveUpdates(owner.context, owner);

            // Posted rather than run inline, so the first scan request comes after this task
            // returns.
            owner.handler.post(new ScheduleRepeatTask(this));
        } catch (Throwable ex) {
            // Any failure is handed to the manager in a separate task, which then stops it.
            owner.handler.post(new ReportErrorTask(this, ex));
        }
    }
}
