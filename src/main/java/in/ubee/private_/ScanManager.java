/*
 * Coordinates scan rounds on one background thread. RequestScanTask starts WiFi scans and location
 * requests, and onWifiResults and onLocationUpdate feed the results into reportScan, which sends
 * LocationData and a LocationSnapshot to the ScanDataListener. state moves from INACTIVE to
 * RUNNING to FINISHED: while RUNNING, a report waits for both WiFi and location or for the
 * timeout, and after FINISHED each WiFi result is reported at once. The posted task classes read
 * and write these package-private fields directly.
 */
package in.ubee.private_;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import in.ubee.api.Config;
import in.ubee.api.models.LocationData;
import in.ubee.api.models.LocationSnapshot;
import in.ubee.api.models.PositioningSource;
import in.ubee.api.models.PositioningSource.SourceType;

import java.util.List;

public class ScanManager implements LocationUpdateCallback, WifiScanListener, Thread.UncaughtExceptionHandler {

    final Context context;

    final WifiScanner wifiScanner;
    final LocationTracker locationTracker;
    boolean wifiReceived;
    private boolean gpsReceived;
    final BackgroundThread handler;

    boolean running;
    ScanDataListener callback;

    boolean timedOut;

    ScanState state;

    static final String TAG = LogHelper.tagFor(ScanManager.class);

    /**
     * The background thread is only created here; startWith starts it.
     */
    public ScanManager(Context context) {
        this.context = context;
        state = ScanState.INACTIVE;

        handler = new BackgroundThread("ScanThread", this);
        wifiScanner = new WifiScanner(context, handler);
        locationTracker = LocationTracker.getFactory().create(context, handler);
    }

    //stop touching manager after this is executed!
    final void stop() {
        // The handler is stopped first, then the WiFi and location sources are released, and only
        // then does the listener get onStop.
        handler.stop();

        wifiScanner.unregister();
        locationTracker.stopUpdates(context);

        if (Config.geofenceDebug) Log.i(TAG, "ScanManager has stopped");

        running = false;
        if (callback != null)
            callback.onStop();

        callback = null;
    }

    /**
     * Example: in the first round WiFi arrives with no location and no timeout, so this returns
     * without reporting; when the location callback follows, both flags are true, state becomes
     * FINISHED and the report goes out.
     */
    final void reportScan() {
        LocationSnapshot locationSnapshot = new LocationSnapshot();

        PositioningSource positioningSource = new PositioningSource(SourceType.UBEE_SERVICE);
        positioningSource.setAvailable(true);
        locationSnapshot.addSource(positioningSource);

        LocationData locationData = new LocationData();

        if (state == ScanState.RUNNING) {
            if (!(wifiReceived && gpsReceived) && !timedOut)
                return;

            // The first scan ends once both results arrived or the timer fired.
            if (Config.geofenceDebug) Log.i(TAG, "The ScanManager first scan was finished.");

            state = ScanState.FINISHED;
        }

        // The data come from the scanner's stored results and the tracker's best cached fix, not
        // from the values passed to the callbacks.
        ScanReports.addWifiResult(locationSnapshot, locationData, wifiScanner.getLastResults(), wifiScanner.isWifiEnabled());
        ScanReports.addGpsResult(locationSnapshot, locationData, locationTracker.getLastLocation(context));
        ScanReports.attachProfile(context, locationData);
        locationData.setNetworkConnected(NetworkUtils.isConnected(context));
        ScanReports.logLocationData(locationData);

        if (callback != null)
            callback.onLocationData(locationData, locationSnapshot);
    }

    public void requestScan(final boolean requestUpdates) { handler.post(new RequestScanTask(this, requestUpdates)); }

    /**
     * Posted at the front of the queue, so it runs ahead of any queued scan requests.
     */
    public void shutdown() { handler.postFront(new ScanStopTask(this)); }

    public boolean isRunning() { return running; }

    public void startWith(final ScanDataListener listener) {
        handler.start();
        handler.postAndWait(new ScanStartTask(this, listener));
    }

    @Override
    public void onLocationUpdate(Location location, long time) {
        if (Config.geofenceDebug)
            if(location != null)
                Log.i(TAG, "A new GPS callback has been received");

        // Set even for a null fix, so a missing location still lets the first round finish.
        gpsReceived = true;

        // After the first round, a real fix starts a new round without another GPS request.
        if (state == ScanState.RUNNING)
            reportScan();
        else if(location != null)
            this.requestScan(false);
    }

    @Override
    public void onWifiResults(List results, long scanTime) {
        if (Config.geofenceDebug) {
            if (results != null && results.size() > 0)
                Log.i(TAG, "A new WIFI scan has been received");
            else
                Log.i(TAG, "The WIFI callback has been called without scan results");
        }

        wifiReceived = true;

        reportScan();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (callback != null)
            callback.uncaughtException(thread, ex);

        stop();
    }
}
