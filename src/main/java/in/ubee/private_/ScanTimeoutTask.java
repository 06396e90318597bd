/*
 * Timer for the first scan round: if the round is still RUNNING, timedOut is set so that
 * reportScan sends whatever has arrived; otherwise it does nothing.
 */
package in.ubee.private_;

import android.util.Log;

import in.ubee.api.Config;

class ScanTimeoutTask implements Runnable {

    final RequestScanTask parent;
    ScanTimeoutTask(RequestScanTask requestScanTask) { this.parent = requestScanTask; }

    @Override
    public void run() {
        if (parent.owner.state == ScanState.RUNNING) {
            if (Config.geofenceDebug) Log.i(ScanManager.TAG, "The timer was triggered");

            parent.owner.timedOut = true;

            parent.owner.reportScan();
        }
    }
}
