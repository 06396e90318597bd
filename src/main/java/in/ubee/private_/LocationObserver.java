/*
 * Callback for location results: each result arrives with the data and snapshot it came from,
 * onStopped ends the stream, and uncaught thread errors arrive here too.
 */
package in.ubee.private_;

import in.ubee.api.models.AdTargeting;
import in.ubee.api.models.LocationData;
import in.ubee.api.models.LocationSnapshot;

/**
 * Receives the results of LocateManager: each located result with the data it was made from, and
 * the manager's stop.
 */
public interface LocationObserver extends Thread.UncaughtExceptionHandler {
    void onLocationData(AdTargeting location, LocationData data, LocationSnapshot snapshot);

    void onStopped();
}
