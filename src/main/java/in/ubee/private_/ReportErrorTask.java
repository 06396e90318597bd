/*
 * Hands an error to the start task's owner through uncaughtException, naming the thread that runs
 * this task as the source.
 */
package in.ubee.private_;

class ReportErrorTask implements Runnable {

    final ScanStartTask parent;
    final Throwable error;

    ReportErrorTask(ScanStartTask startTask, Throwable error) {
        this.parent = startTask;
        this.error = error;
    }

    @Override
    public void run() {
        parent.owner.uncaughtException(Thread.currentThread(), error);
    }
}
