/*
 * Turns a bit mask of geofence transitions into readable flag names for log lines.
 */
package in.ubee.api.ads.geofencing;

import com.google.android.gms.location.Geofence;

/**
 * Helpers for describing geofences in logs.
 */
public final class GeofenceUtils {

    private GeofenceUtils() {}

    /**
     * @return the transition flags by name, e.g. "ENTER|EXIT"; "NONE" for none
     */
    public static String describeTransitions(int transitionTypes) {
        // Flags are checked in the fixed order ENTER, EXIT, DWELL and joined by a bar only after
        // the first match, so ENTER plus DWELL gives "ENTER|DWELL". Bits other than these three
        // are ignored.
        StringBuilder result = new StringBuilder();
        if ((transitionTypes & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
            result.append("ENTER");
        }
        if ((transitionTypes & Geofence.GEOFENCE_TRANSITION_EXIT) != 0) {
            result.append(result.length() > 0 ? "|" : "").append("EXIT");
        }
        if ((transitionTypes & Geofence.GEOFENCE_TRANSITION_DWELL) != 0) {
            result.append(result.length() > 0 ? "|" : "").append("DWELL");
        }
        // Zero, or only unknown bits, leaves the builder empty, which yields "NONE".
        return result.length() > 0 ? result.toString() : "NONE";
    }
}
