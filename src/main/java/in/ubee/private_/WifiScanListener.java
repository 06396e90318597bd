/*
 * Gets WiFi scan results with their time, which WifiScanner sets to 0 when empty.
 */
package in.ubee.private_;

import java.util.List;

public interface WifiScanListener {
    void onWifiResults(List results, long scanTime);
}
