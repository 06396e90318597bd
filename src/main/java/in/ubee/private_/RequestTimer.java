package in.ubee.private_;

import android.content.Context;

import in.ubee.api.models.AdTargeting;
import in.ubee.api.models.LocationData;
import in.ubee.api.models.LocationSnapshot;
import in.ubee.api.models.PositioningSource.SourceType;

/**
 * This class encapsulates timing constraints for location retrieval.
 */
public final class RequestTimer {

    /**
     * @return Timestamp at last GPS fix, in milliseconds. If there
     * has been no fix, this time will be zero.
     */
    public static long getLastGpsFixTime() {
        return lastGpsFixTime;
    }

    /**
     * Calculates the interval between location fixes, in milliseconds.
     *
     * @param context  A context used to load location preferences.
     * @param priority A priority setting.
     * @return The inter-fix interval.
     */
    public static long getInterval(final Context context,
                                   final LocationPriority priority) {
        final CoarseSettings coarseSettings = LocationConfig.getCoarseSettings(context);
        final FineSettings fineSettings = LocationConfig.getFineSettings(context);
        // missedFixCount counts consecutive results without a fix, as recorded by onLocation.
        final long missedFixCount = getMissedFixCount();

        long interval = 0l;
        // CROWD_SOURCING is exempt from the missed-fix backoff here, though intervalFor applies it
        // to every priority. Example: with a maximum of 3, a fourth miss in a row switches FINE
        // and COARSE to getMissedFixInterval.
        if (priority != LocationPriority.CROWD_SOURCING &&
                missedFixCount > coarseSettings.getMaxMissedFixCount()) {
            interval = coarseSettings.getMissedFixInterval();
        }
        else {
            // A null priority is treated as COARSE.
            final LocationPriority adjustedPriority =
                    (priority == null) ? LocationPriority.COARSE : priority;
            // There is no default case, so a priority outside these four leaves the interval at 0.
            switch (adjustedPriority) {
                case FINE:
                    interval = fineSettings.getFineInterval();
                    break;
                case SMART_TRACKING:
                    interval = fineSettings.getFineInterval();
                    break;
                case CROWD_SOURCING:
                    interval = fineSettings.getFineInterval();
                    break;
                case COARSE:
                    interval = fineSettings.getCoarseInterval();
                    break;
            }
        }

        return interval;
    }

    /**
     * Records the time of the location data when GPS is enabled in
     * the given snapshot. This is used to keep track of the time of
     * the last GPS fix.
     *
     * @param data    A location data object.
     * @param snapshot A location snapshot.
     */
    public static void onGpsFix(final LocationData data,
                                final LocationSnapshot snapshot) {
        if (snapshot.getSource(SourceType.GPS).isAvailable()) {
            // Stores the location's own time, not the current time, and only while the GPS
            // provider is enabled.
            lastGpsFixTime = data.getLocationTime();
        }
    }

    /**
     * Registers a location result. In particular, it is used to
     * measure the number of consecutive fixes that have been
     * missed.
     *
     * @param result  A location result.
     * @param snapshot An unused parameter.
     */
    public static void onLocation(final AdTargeting result,
                                  final LocationSnapshot snapshot) {
        // A fix clears the miss streak, so the count only ever holds consecutive misses.
        if (result.hasFix()) {
            missedFixCount = 0;
            lastFixTime = result.getTimestamp();
        }
        else {
            ++missedFixCount;
        }
    }

    /**
     * Checks whether the given conditions allow for a location
     * request to be made, given the app's preference settings.
     *
     * @param context Context used to load user preferences.
     * @return True if a new request can be made. Otherwise,
     * false.
     */
    public static boolean shouldRequestLocation(
            final Context context) {
        final FineSettings fineSettings =
                LocationConfig.getFineSettings(context);

        if (fineSettings.isFineLocationEnabled() || fineSettings.isCoarseLocationEnabled()) {
            // Both times are subtracted from System.currentTimeMillis, so stored timestamps must
            // be wall-clock milliseconds. A GPS fix time of 0, meaning none since start or reset,
            // always allows a request. Example: with a 30000 ms delay, a location 40 s ago and a
            // GPS fix 10 s ago, no request is made.
            final long timeSinceLastLocation =
                    System.currentTimeMillis() - getLastLocationTime();
            final long timeSinceLastGps =
                    System.currentTimeMillis() - getLastGpsFixTime();

            // Request if there was no GPS fix yet or both delays have passed
            return (getLastGpsFixTime() == 0l) ||
                    (timeSinceLastLocation >= fineSettings.getMinRequestDelay() &&
                            timeSinceLastGps >= fineSettings.getMinRequestDelay());
        }
        else {
            return false;
        }
    }

    /**
     * Checks whether the result from the given time is stale,
     * given the time since the last location retrieval time.
     *
     * @param priority       The priority setting.
     * @param fromResultTime The result's time.
     * @return True if the result is stale. Otherwise, false will
     * be returned.
     */
    public static boolean isStale(final Context context,
                                  final LocationPriority priority,
                                  final long fromResultTime) {
        final long intervalTime = intervalFor(context, priority);
        // The comparison is strict, so a result exactly one interval old is not stale.
        return (System.currentTimeMillis() - fromResultTime > intervalTime);
    }

    /**
     * Checks whether the two given states differ in GPS status or
     * in network status.
     *
     * @param oldData     First location data object.
     * @param oldSnapshot First location snapshot.
     * @param newData     Second location data object.
     * @param newSnapshot Second location snapshot.
     * @return True if the states differ. Otherwise, false.
     */
    public static boolean hasChanged(
            final LocationData oldData,
            final LocationSnapshot oldSnapshot,
            final LocationData newData,
            final LocationSnapshot newSnapshot) {
        // Only the new side is null-checked, so oldData and oldSnapshot must be non-null whenever
        // the new ones are.
        final boolean haveSnapshots =
                (newSnapshot != null) && (newData != null);
        boolean hasChanged = false;
        if (haveSnapshots) {
            final boolean hasGpsChanged = (oldSnapshot.getSource(SourceType.GPS).isAvailable()
                    ^ newSnapshot.getSource(SourceType.GPS).isAvailable());
            final boolean hasLanWanChanged = (oldData.isNetworkConnected() ^ newData.isNetworkConnected());
            hasChanged = hasGpsChanged || hasLanWanChanged;
        }
        return hasChanged;
    }

    /**
     * @return The number of GPS fixes missed.
     */
    public static int getMissedFixCount() {
        return missedFixCount;
    }

    private static long intervalFor(final Context context,
                                    final LocationPriority priority) {
        final CoarseSettings locationPrefs = LocationConfig.getCoarseSettings(context);
        final long missedFixCount = getMissedFixCount();

        long intervalTime = 0l;

        // Unlike getInterval, this backoff also applies to CROWD_SOURCING.
        if (missedFixCount > locationPrefs.getMaxMissedFixCount()) {
            intervalTime = locationPrefs.getMissedFixInterval();
        }
        else {
            final LocationPriority adjustedPriority =
                    (priority == null) ? LocationPriority.COARSE : priority;

            switch (adjustedPriority) {
                case FINE:
                    intervalTime = locationPrefs.getFineStaleInterval();
                    break;
                case SMART_TRACKING:
                    intervalTime = locationPrefs.getFineStaleInterval();
                    break;
                case CROWD_SOURCING:
                    // CROWD_SOURCING uses the coarse stale interval, although getInterval gives it
                    // the fine fetch interval.
                    intervalTime = locationPrefs.getCoarseStaleInterval();
                    break;
                case COARSE:
                    intervalTime = locationPrefs.getCoarseStaleInterval();
                    break;
            }
        }

        return intervalTime;
    }

    /**
     * @return The timestamp of the last fix.
     */
    public static long getLastLocationTime() {
        return lastFixTime;
    }

    /**
     * Clears all fix information.
     */
    public static void reset() {
        // After a reset, shouldRequestLocation returns true whenever either location setting is
        // enabled.
        lastFixTime = 0l;
        lastGpsFixTime = 0l;
        missedFixCount = 0;
    }

    // Disables initialization
    private RequestTimer() {
    }

    private static long lastFixTime;
    private static long lastGpsFixTime;
    private static int missedFixCount;
    private static final String TAG = LogHelper.tagFor(RequestTimer.class);
}
