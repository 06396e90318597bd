/*
 * Callback contract between a ScanManager and its consumer. The consumer also handles uncaught
 * errors of the scanning thread.
 */
package in.ubee.private_;

import in.ubee.api.models.LocationData;
import in.ubee.api.models.LocationSnapshot;

/**
 * Receives the scans of a ScanManager. isEnabled tells the repeat loop whether to scan this time;
 * onStop comes once the manager has stopped.
 */
public interface ScanDataListener extends Thread.UncaughtExceptionHandler {
    void onLocationData(LocationData data, LocationSnapshot snapshot);

    void onStop();

    boolean isEnabled();
}
