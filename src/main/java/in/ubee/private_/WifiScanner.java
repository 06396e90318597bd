package in.ubee.private_;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import in.ubee.api.Config;

import java.util.List;

/**
 * Wraps WifiManager scans and forwards each scan-complete event to one listener.
 */
public final class WifiScanner implements ScanEventListener {

    public static final String TAG = LogHelper.tagFor(WifiScanner.class);
    private Context context;
    private WifiScanListener listener;
    private final BackgroundThread handler;
    private final WifiManager wifiManager;
    private final WifiScanReceiver receiver;
    private List lastResults;

    public WifiScanner(Context context, BackgroundThread handler) {
        // Registering on the application context keeps the receiver tied to the process, not a
        // short-lived component.
        this.context = context.getApplicationContext();
        this.handler = handler;
        receiver = new WifiScanReceiver(this);
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Gets the timestamp of a scan.
     *
     * @param results the scan results
     * @param now the wall-clock time, kept when the results carry no timestamp
     * @return the first result's timestamp as wall-clock milliseconds from API 17 on,
     * {@code now} before that, or 0 when there are no results.
     */
    @SuppressLint("NewApi") private long timestampOf(List results, long now) {
        // Only the first result's timestamp is read.
        if (results != null && results.size() > 0) {
            // From API 17 scan results carry the time they were received by the device, in
            // microseconds since boot; it is moved onto now's wall clock.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                now += ((ScanResult) results.get(0)).timestamp / 1000 - SystemClock.elapsedRealtime();
        } else {
            now = 0;
        }
        return now;
    }

    /**
     * Register a receiver for Broadcast of WIFI_STATE_CHANGED action and SCAN_RESULTS_AVAILABLE_ACTION
     * @param listener the listener to call on scan events, or null to unregister the scanner.
     */
    public void setListener(WifiScanListener listener) {
        if (listener == null)
            unregister();
        else {
            try {
                this.listener = listener;

                // Receiver callbacks run on the background thread's handler. No permission is
                // asked of the sender: the system sends these broadcasts.
                context.registerReceiver(
                        receiver,
                        receiver.getFilter(),
                        null,
                        handler.getHandler()
                );
            } catch (IllegalArgumentException e) {
                if (Config.geofenceDebug)
                    Log.w(TAG, e.getClass().getSimpleName() + ": " + e.getMessage());
            }
        }
    }

    /**
     * Starts a WiFi scan if WiFi is enabled.
     *
     * @return true if the scan was started
     */
    @SuppressWarnings("deprecation")
    public boolean startScan() {
        // When WiFi is off, no scan is requested and false is returned. Callers then treat WiFi as
        // answered.
        return isWifiEnabled() && wifiManager.startScan();
    }

    /**
     * Unregister ScannerListener
     */
    public void unregister() {
        try {
            // Cleared before unregistering so it is null even if unregisterReceiver throws for a
            // receiver that was never registered.
            listener = null;
            context.unregisterReceiver(this.receiver);
        } catch (IllegalArgumentException e) {
            if (Config.geofenceDebug)
                Log.w(TAG, e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    /**
     * Reads the latest scan results, keeps them when they carry a timestamp
     * and forwards them to the listener.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onScanComplete() {
        final long now = System.currentTimeMillis();
        final List<ScanResult> scanResults = wifiManager.getScanResults();
        final long scanTime = timestampOf(scanResults, now);

        // Empty or missing results keep the previous cached list.
        if(scanTime > 0)
            lastResults = scanResults;

        // Send output over the listener if one has been set
        if (listener != null) {
            // The listener is called even with empty results, then with scanTime 0.
            listener.onWifiResults(
                scanResults,
                scanTime
            );
        }
    }

    public List getLastResults() {
        return lastResults;
    }

    /**
     * Without the permission to read the Wi-Fi state (ACCESS_WIFI_STATE), Wi-Fi counts as off.
     */
    public boolean isWifiEnabled() {
        try {
            return wifiManager.isWifiEnabled();
        } catch (SecurityException e) {
            return false;
        }
    }
}
