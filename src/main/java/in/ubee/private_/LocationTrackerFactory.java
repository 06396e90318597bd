/*
 * Creates LocationTracker instances; ScanManager obtains its tracker through
 * LocationTracker.getFactory().
 */
package in.ubee.private_;

import android.content.Context;

public class LocationTrackerFactory {

    public LocationTracker create(Context context, BackgroundThread handler) {
        return new LocationTracker(context, handler);
    }
}
