/*
 * Starts one scan round on the scan thread. It may request location fixes and starts a WiFi scan,
 * and it arms a timeout only for the first round.
 */
package in.ubee.private_;

import android.util.Log;

import in.ubee.api.Config;

import java.util.concurrent.TimeUnit;

class RequestScanTask implements Runnable {

    final ScanManager owner;
    final boolean forceGps;

    RequestScanTask(ScanManager scanManager, final boolean forceGps) {
        this.owner = scanManager;
        this.forceGps = forceGps;
    }

    @Override
    public void run() {
        // While the first round still waits for its results, new requests are dropped.
        if (owner.state == ScanState.RUNNING)
            return;

        // Only the first request moves INACTIVE to RUNNING; once FINISHED the state stays, and
        // each later round is reported as its results arrive.
        if (owner.state == ScanState.INACTIVE)
            owner.state = ScanState.RUNNING;

        if (Config.geofenceDebug) {
            if (owner.state == ScanState.RUNNING)
                Log.i(ScanManager.TAG, "Scan Requested... (First)");
            else
                Log.i(ScanManager.TAG, "Scan Requested...");
        }

        // The first scan is reported when the timer fires, even without all results.
        if (owner.state == ScanState.RUNNING)
            owner.handler.postDelayed(new ScanTimeoutTask(this), LocationConfig.getInstance(owner.context).getFirstScanTimeout(), TimeUnit.MILLISECONDS);

        if (forceGps) {
            if (Config.geofenceDebug) Log.i(ScanManager.TAG, "GPS location updated was requested");

            // Request single updates from the GPS and network providers.
            owner.locationTracker.requestUpdates(LocationConfig.getInstance(owner.context).isGpsUpdateEnabled(), LocationConfig.getInstance(owner.context).isNetworkUpdateEnabled());
        }

        // Without a WiFi scan, report right away.
        if (!owner.wifiScanner.startScan()) {
            if (Config.geofenceDebug)
                Log.i(ScanManager.TAG, "Wifi scan is unavailable");

            // Marking WiFi as done lets the first round finish on the location result or the timer
            // alone.
            owner.wifiReceived = true;
            owner.reportScan();
        }
    }
}
