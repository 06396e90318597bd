package in.ubee.private_;

import android.os.SystemClock;

import in.ubee.api.models.AdTargeting;

/**
 * <p/>
 * Enforces update timing constraints. In particular, it limits the
 * frequency of accepted location updates.
 * <p/>
 * Additionally, it checks the place, location and fix data to see if
 * any other kinds of changes have occurred. Updates are also accepted
 * for those.
 */
class LocationUpdateFilter {
    /**
     * Initializes the filter.
     *
     * @param minimumIntervalMs The minimum number of milliseconds
     *                          between two accepted updates.
     */
    public LocationUpdateFilter(final long minimumIntervalMs) {
        this.minIntervalMs = minimumIntervalMs;
    }

    /**
     * Only accepted updates reset the clock. lastUpdateMs starts at 0 and elapsedRealtime counts
     * from boot, so the time check passes once uptime reaches the interval. That clock ignores
     * wall-clock changes.
     */
    public boolean tryAccept(AdTargeting curResult, AdTargeting lastResult) {
        if (isSignificantChange(curResult, lastResult)) {
            lastUpdateMs = SystemClock.elapsedRealtime();
            return true;
        }
        return false;
    }

    /**
     * Checks run in order: no previous result, new or changed place, newly gained location, newly
     * gained fix, then elapsed time. Place and sub-place IDs must be non-null whenever hasPlace is
     * true.
     */
    public boolean isSignificantChange(AdTargeting curResult, AdTargeting lastResult) {
        AdTargeting lastRes = lastResult;

        // trivially accept if there was no last location
        if (lastRes == null) {
            return true;
        }

        // If the user has moved to a new place, it's definitely a new location
        if (curResult.hasPlace() &&
                (!lastRes.hasPlace()
                        || !curResult.getPlaceId().equals(lastRes.getPlaceId()) ||
                        !curResult.getSubPlaceId().equals(lastRes.getSubPlaceId()))) {
            return true;
        }

        // If we *have* a location now, but we didn't before, accept it
        if (curResult.hasLocation() && !lastRes.hasLocation()) {
            return true;
        }

        // If we have a fix now, but we didn't before, accept it
        if (curResult.hasFix() && !lastRes.hasFix()) {
            return true;
        }

        // Lastly check to see if we've waited the required time anyways
        return SystemClock.elapsedRealtime() - lastUpdateMs >= minIntervalMs;
    }

    private long lastUpdateMs;
    private final long minIntervalMs;
}
