/*
 * Turns WiFi broadcasts into onScanComplete calls: a scan-results broadcast always triggers it,
 * and a state change triggers it only when WiFi becomes disabled.
 */
package in.ubee.private_;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

public class WifiScanReceiver extends BroadcastReceiver {

    private final ScanEventListener listener;
    private final IntentFilter filter;

    public WifiScanReceiver(ScanEventListener listener) {
        this.listener = listener;
        filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    }

    public IntentFilter getFilter() {
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra(WifiManager.EXTRA_WIFI_STATE)) {
            // Other WiFi states, such as enabling, are ignored.
            if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0) == WifiManager.WIFI_STATE_DISABLED) {
                listener.onScanComplete();
            }
        } else {
            // Intents without a WiFi state extra, here the scan-results broadcasts, always
            // complete the scan.
            listener.onScanComplete();
        }
    }
}
