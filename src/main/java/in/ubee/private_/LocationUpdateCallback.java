/*
 * Single-method callback through which each location fix and its time reach a listener.
 */
package in.ubee.private_;

import android.location.Location;

/**
 * Receives the device's location fixes from LocationTracker; location is null and time 0 when
 * there is none.
 */
public interface LocationUpdateCallback {
    void onLocationUpdate(Location location, long time);
}
