/*
 * Runs on the LocateManager worker to mark it started and set the observer before start returns.
 */
package in.ubee.private_;

class StartTask implements Runnable {

    final LocateManager manager;
    final LocationObserver observer;

    StartTask(LocateManager manager, LocationObserver observer) {
        this.manager = manager;
        this.observer = observer;
    }

    @Override
    public void run() {
        manager.started = true;
        manager.listener = observer;
    }
}
