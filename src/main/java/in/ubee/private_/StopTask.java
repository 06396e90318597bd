/*
 * Shuts the LocateManager down on its worker, ahead of any queued requests.
 */
package in.ubee.private_;

class StopTask implements Runnable {

    final LocateManager manager;

    StopTask(LocateManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.shutdown();
    }
}
