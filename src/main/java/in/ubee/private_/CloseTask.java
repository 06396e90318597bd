package in.ubee.private_;

/**
 * Closes the helper's shared database when it is still open and openCount is zero, meaning no
 * caller holds it. Any error goes to the helper's reportError instead of propagating.
 */
class CloseTask implements Runnable {

    final TimedDatabaseHelper helper;

    CloseTask(TimedDatabaseHelper helper) {
        this.helper = helper;
    }

    public void run() {
        try {
            if (helper.openCount.intValue() == 0 && helper.database != null && helper.database.isOpen()) {
                helper.database.close();

            }
        } catch (Throwable throwable) {
            helper.reportError(throwable);
        }

    }

}
