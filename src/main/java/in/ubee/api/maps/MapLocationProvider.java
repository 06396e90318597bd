/*
 * Turns results delivered to onLocationData into listener callbacks, caching the last location or
 * error so that listeners added later get it replayed. computeError maps a failed result to a
 * LocationError from the snapshot's sources, and onLocationData decides whether the outcome is new
 * enough to report. The reportPending flag set by startUpdates skips that replay and forces the
 * next result through.
 */
package in.ubee.api.maps;

import android.content.Context;
import android.os.Bundle;

import in.ubee.api.location.BaseLocationProvider;
import in.ubee.api.location.LocationError;
import in.ubee.api.location.OnLocationListener;
import in.ubee.api.models.AdTargeting;
import in.ubee.api.models.Location;
import in.ubee.api.models.LocationSnapshot;
import in.ubee.api.models.PositioningSource;
import in.ubee.private_.LocationPriority;

import java.util.Iterator;
import java.util.List;

public final class MapLocationProvider extends BaseLocationProvider {
    private AdTargeting lastLocation;
    private LocationError lastError;
    private boolean reportPending;

    public MapLocationProvider(Context context) {
        super(context);
    }

    private void notifyError(LocationError error) {
        List listeners = getListeners();
        if (listeners != null) {
            for (Iterator iterator = listeners.iterator(); iterator.hasNext(); ) {
                ((OnLocationListener) iterator.next()).onError(error);
            }
        }
    }

    private void notifyLocation(AdTargeting location) {
        List listeners = getListeners();
        // One Location is built per call and the same instance goes to every listener.
        Location userLocation = new Location(location);
        if (listeners != null) {
            for (Iterator iterator = listeners.iterator(); iterator.hasNext(); ) {
                ((OnLocationListener) iterator.next()).onLocationChanged(userLocation);
            }
        }
    }

    private LocationError computeError(AdTargeting location, LocationSnapshot locationSnapshot) {
        // Returns null only for a successful result; a failed one always gets an error, since the
        // last branch repeats the outer test. Sources are read in priority order, so with both the
        // service and Wi-Fi down the result is UNAVAILABLE. The sources are dereferenced only when
        // detection failed.
        LocationError error = null;
        PositioningSource locationSource = locationSnapshot.getSource(PositioningSource.SourceType.UBEE_LOCATION);
        PositioningSource wifiModel = locationSnapshot.getSource(PositioningSource.SourceType.WIFI);
        PositioningSource networkModel = locationSnapshot.getSource(PositioningSource.SourceType.NETWORK);
        PositioningSource serviceModel = locationSnapshot.getSource(PositioningSource.SourceType.UBEE_SERVICE);

        // if detection was not successful
        if (!location.isSuccessful()) {
            if (!serviceModel.isAvailable()) {
                error = LocationError.UNAVAILABLE;
            } else if (!wifiModel.isAvailable()) {
                error = LocationError.WIFI_UNAVAILABLE;
            } else if (!networkModel.isAvailable()) {
                error = LocationError.NETWORK_UNAVAILABLE;
            } else if (!locationSource.isAuthorized()) {
                error = LocationError.UNAUTHORIZED;
            } else if (!locationSource.isAvailable()) {
                error = LocationError.UNAVAILABLE;
            } else if (!location.isSuccessful()) {
                error = LocationError.UNAVAILABLE;
            }
        }
        return error;
    }

    public void startUpdates(Context context, OnLocationListener listener) {
        startUpdates(context, listener, false);
    }

    public void startUpdates(Context context, OnLocationListener listener, boolean reportPending) {
        super.addListener(context, listener);
        // Each call overwrites the flag, so passing false after an earlier true cancels the forced
        // report.
        this.reportPending = reportPending;
        if (!reportPending) {
            // Replays the cached result to all registered listeners, not just the new one. A
            // cached error takes precedence over a cached location, which a repeated error stores.
            if (lastError != null) {
                notifyError(lastError);
            } else if (lastLocation != null) {
                notifyLocation(lastLocation);
            }
        }
    }

    @Override
    public void addListener(Context context, Object callback) {
        // Goes through startUpdates without reportPending, so the cached result is replayed; a
        // callback that is not an OnLocationListener throws ClassCastException.
        startUpdates(context, (OnLocationListener) callback);
    }

    @Override
    public void onLocationData(AdTargeting location, LocationSnapshot locationSnapshot) {
        LocationError error = computeError(location, locationSnapshot);
        // True whenever no error is cached, so while the last outcome was a location every update
        // is reported, even an unchanged one. Reports are skipped only while an error is cached,
        // for example when the same error repeats.
        boolean errorChanged = lastError == null;
        boolean locationChanged = error == null && !location.equals(lastLocation);
        boolean errorDiffers = error != null && lastError != error;

        if (errorChanged || locationChanged || errorDiffers || reportPending) {
            reportPending = false;
            if (error != null) {
                lastLocation = null;
                lastError = error;
                notifyError(error);
            } else {
                lastError = null;
                lastLocation = location;
                notifyLocation(location);
            }
        } else {
            // Only the location is cached here; a later success equal to it is then not reported
            // while the error stays cached.
            this.lastLocation = location;
        }
    }

    @Override
    public LocationPriority getProviderType() {
        // Results from this provider are ranked as fine-grained.
        return LocationPriority.FINE;
    }

    @Override
    public Bundle getExtras() {
        // No extra data accompanies this provider's results.
        return null;
    }
}
