/*
 * Decides on the worker thread whether a queued location request should run. It runs when the last
 * fix is stale for the priority and the data differs from the last request, when it is forced, or
 * when RequestTimer reports a change. A request with data goes to LocationFetcher; one without
 * data gets an empty result at once. In debug mode, skipped requests are logged with the reason.
 */
package in.ubee.private_;

import android.util.Log;

import in.ubee.api.Config;
import in.ubee.api.models.AdTargeting;
import in.ubee.api.models.LocationData;
import in.ubee.api.models.LocationSnapshot;
import in.ubee.api.models.PositioningSource;
import in.ubee.api.models.PositioningSource.SourceType;

class RequestTask implements Runnable {

    final LocateManager manager;

    final LocationPriority priority;

    final LocationData data;
    final boolean force;

    final LocationSnapshot snapshot;

    RequestTask(LocateManager manager, LocationPriority priority, LocationData data, boolean force, LocationSnapshot snapshot) {
        this.manager = manager;
        this.priority = priority;
        this.data = data;
        this.force = force;
        this.snapshot = snapshot;
    }

    @Override
    public void run() {
        boolean repeatedRequest = false;

        if ((RequestTimer.isStale(manager.context, priority, manager.getLastFixTime()) && !manager.isSameAsLast(data)) || force
            || RequestTimer.hasChanged(data, snapshot, manager.lastRequest, manager.lastResult)) {

            // With no data to send, the result has only a UBEE_LOCATION source stamped with the
            // current time.
            if (data.hasData()) {
                new LocationFetcher(manager.context, data, snapshot, manager).locate();
            } else {
                AdTargeting location = new AdTargeting();
                PositioningSource positioning = new PositioningSource(SourceType.UBEE_LOCATION);
                positioning.setTimestamp(System.currentTimeMillis());
                snapshot.addSource(positioning);
                manager.onLocationData(location, data, snapshot);
            }

        } else {
            repeatedRequest = true;
        }

        if (Config.geofenceDebug && repeatedRequest) {

            // Repeated data is reported ahead of staleness; if neither applies, nothing is logged.
            if (manager.isSameAsLast(data)) {
                Log.i(manager.TAG, "LocationManager request failed: Repeated LocationData received");
            } else if (!RequestTimer.isStale(manager.context, priority, manager.getLastFixTime())) {
                Log.i(manager.TAG, "LocationManager request failed: Insufficient elapsed time since last request");
            }
        }
    }
}
