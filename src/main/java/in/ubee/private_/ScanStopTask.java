/*
 * Calls ScanManager.stop when its handler reaches it, so stopping waits behind tasks already
 * queued.
 */
package in.ubee.private_;

/**
 * Runs ScanManager.stop on the scan thread, ordered with the other queued tasks.
 */
class ScanStopTask implements Runnable {

    final ScanManager owner;

    ScanStopTask(ScanManager scanManager) { this.owner = scanManager; }

    @Override
    public void run() {
        owner.stop();
    }
}
