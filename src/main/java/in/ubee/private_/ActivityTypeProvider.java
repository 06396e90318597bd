/*
 * Supplies the user's activity type for ad targeting. It holds no state and answers UNKNOWN on
 * every call.
 */
package in.ubee.private_;

import android.content.Context;

/**
 * The user's current activity (still, walking, in a vehicle…) for ad targeting.
 */
public final class ActivityTypeProvider {

    /**
     * -1 marks an activity that is not known.
     */
    public static final int UNKNOWN = -1;

    private ActivityTypeProvider() {}

    /**
     * Nothing in this SDK recognizes the user's activity, so it is always unknown (and the ad
     * request leaves it out).
     */
    public static int getActivityType(Context context) {
        return UNKNOWN;
    }
}
