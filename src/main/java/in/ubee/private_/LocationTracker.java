/*
 * Receives system location fixes and forwards one chosen fix at a time to a
 * LocationUpdateCallback. startPassiveUpdates stores the callback and subscribes to the passive
 * provider, while requestUpdates asks for one GPS and/or network fix, or reports the best cached
 * fix at once when no provider can be asked. Every path ends in onLocationChanged, which keeps
 * passive fixes and swaps any other fix for the best cached one before calling back. Permissions
 * are read once at construction, and stopUpdates clears the callback, so later fixes reach no one.
 */
package in.ubee.private_;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import in.ubee.api.Config;

import java.util.concurrent.TimeUnit;

/**
 * Turns system location fixes into LocationUpdateCallback updates. Fixes from requested providers arrive
 * on the background thread's looper, but requestUpdates may also report directly on the caller's
 * thread.
 */
public class LocationTracker implements LocationListener {

    public static final String TAG = LogHelper.tagFor(LocationTracker.class);
    private final LocationManager locationManager;
    private LocationUpdateCallback callback;
    private final BackgroundThread handler;
    private final boolean hasFineAccess;
    private final boolean hasCoarseAccess;
    private Context context;

    protected LocationTracker(Context context, BackgroundThread handler) {
        this.handler = handler;
        this.context = context;
        hasFineAccess = DependencyChecker.hasPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION);
        // Fine permission also counts as coarse, so the network provider is read when either
        // permission is granted.
        hasCoarseAccess = DependencyChecker.hasPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) || hasFineAccess;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Two fixes further apart in time than this are compared by age alone; closer ones are
     * compared by accuracy.
     */
    private static final long MAX_LOCATION_AGE = TimeUnit.MINUTES.toMillis(10);

    /**
     * Example: a new fix 12 minutes newer wins whatever its accuracy; a fix 3 minutes newer with
     * accuracy 25 m against 20 m gives accuracyDelta 5, so the previous fix is kept.
     */
    private Location pickBetterLocation(Location newLocation, Location previousBestLocation) {
        // Determine location quality using a combination of timeliness and accuracy
        long timeDelta = newLocation.getTime() - previousBestLocation.getTime();
        boolean isSignificantlyDifferent = Math.abs(timeDelta) > MAX_LOCATION_AGE && timeDelta != 0;
        boolean isMoreRecent = timeDelta > 0;
        // getAccuracy is a radius in metres, so smaller is better; the int cast truncates toward
        // zero, so a new fix less than one metre worse (20.9 against 20.0 gives 0) still wins.
        int accuracyDelta = (int) (newLocation.getAccuracy() - previousBestLocation.getAccuracy());
        boolean isMorePreciseOrAlmostAsPrecise = accuracyDelta <= 0;

        if (isSignificantlyDifferent)
            return isMoreRecent ? newLocation : previousBestLocation;
        else if (isMorePreciseOrAlmostAsPrecise)
            return newLocation;
        else return previousBestLocation;
    }

    private static LocationTrackerFactory factory = new LocationTrackerFactory();

    public static LocationTrackerFactory getFactory() {
        return factory;
    }

    /**
     * Each provider's cached fix is read only when its permission was granted. With both present,
     * the GPS fix goes in as the new one to pickBetterLocation; with neither, the result is null.
     */
    @SuppressLint("MissingPermission") private Location getBestLastKnownLocation() {
        Location gpsLocation, networkLocation;

        // Get the last location from each provider
        if(hasFineAccess)
            gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        else
            gpsLocation = null;

        if(hasCoarseAccess)
            networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        else
            networkLocation = null;

        // Use that locations based deltas to determine a "better" current location
        if(gpsLocation != null && networkLocation != null)
            return pickBetterLocation(gpsLocation, networkLocation);
        else if(gpsLocation != null)
            return gpsLocation;
        else
            return networkLocation;
    }

    public void stopUpdates(Context context) {
        try {
            // removeUpdates can throw IllegalArgumentException; it is logged only when
            // geofenceDebug is on, and the callback is still cleared.
            locationManager.removeUpdates(this);
        } catch (IllegalArgumentException e) {
            if (Config.geofenceDebug)
                Log.w(TAG, e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        callback = null;
    }

    /**
     * Registers for passive fixes with no minimum time and a 100 m minimum distance, but only with
     * fine permission and the passive provider enabled; otherwise the callback is stored and
     * nothing is registered here.
     */
    @SuppressLint("MissingPermission") public void startPassiveUpdates(Context context, LocationUpdateCallback callback) {
        this.callback = callback;
        this.context = context;

        if (hasFineAccess && locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER))
            // Request passive location updates over the background thread's looper.
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 100, this, handler.getLooper());
    }

    /**
     * A provider is asked only if the caller wants it, permission allows it and it is enabled.
     * When none qualifies, onLocationChanged runs at once on the caller's thread with the cached
     * fix, which may be null.
     */
    @SuppressLint("MissingPermission") public void requestUpdates(boolean useGps, boolean useNetwork) {
        boolean requestNetwork, requestGps;

        requestGps = hasFineAccess && useGps && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        requestNetwork = hasCoarseAccess && useNetwork && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // In case no provider is available, give back last-known location.
        if (!requestGps && !requestNetwork)
            onLocationChanged(getBestLastKnownLocation());
        else {
            // Request single update over the background thread's looper.
            if (requestGps) locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, handler.getLooper());
            if (requestNetwork) locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, handler.getLooper());
        }
    }

    public Location getLastLocation(Context context) {
        return getBestLastKnownLocation();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Calls arrive from the background looper and from requestUpdates on the caller's thread;
        // the lock keeps them from interleaving.
        synchronized (this) {
            if (location == null || !location.getProvider().equals(LocationManager.PASSIVE_PROVIDER))
                // If the location is null
                // or the given location has not been given by passive provider,
                // resolve the best last-known location.
                location = getBestLastKnownLocation();

            // Without a callback the fix is dropped; when there is no fix at all, the callback
            // gets null and time 0.
            if (callback != null) {
                if (location != null)
                    callback.onLocationUpdate(location, location.getTime());
                else
                    callback.onLocationUpdate(null, 0);
            }
        }
    }

    @Override
    public void onProviderDisabled(String s) {
        // Doing nothing.
    }

    @Override
    public void onProviderEnabled(String s) {
        // Doing nothing.
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
        // Doing nothing.
    }
}
