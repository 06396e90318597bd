/*
 * Callback with one method, fired when scanning has new results or stops.
 */
package in.ubee.private_;

/**
 * Told by WifiScanReceiver when scan results are available or Wi-Fi has been turned off.
 */
public interface ScanEventListener {
    void onScanComplete();
}
