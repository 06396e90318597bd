/*
 * Coarse-priority provider that turns the dispatcher's targeting results into OnLocationListener
 * callbacks. Data or a location produces a Location, and an empty result produces an UNAVAILABLE
 * error. When a listener is added, a cached location is delivered at once if one exists. Otherwise
 * the listener is registered with a one-shot flag, and one-shot listeners are removed after their
 * first callback.
 */
package in.ubee.api.location;

import android.content.Context;
import android.os.Bundle;

import in.ubee.api.models.AdTargeting;
import in.ubee.api.models.Location;
import in.ubee.api.models.LocationSnapshot;
import in.ubee.private_.LocationCache;
import in.ubee.private_.LocationPriority;

import java.util.HashMap;
import java.util.List;

public final class LocationUpdater extends BaseLocationProvider {

    /**
     * Maps each registered listener to its Boolean one-shot flag. An entry is added only when the
     * listener is actually registered.
     */
    private final HashMap oneShot = new HashMap();

    public LocationUpdater(Context context) {
        super(context);
    }

    private void notifyError(LocationError error) {
        List listeners = getListeners();
        if (listeners != null) {
            for (Object obj : listeners) {
                OnLocationListener listener = (OnLocationListener) obj;
                listener.onError(error);
                // A one-shot listener is handed to the base removeListener, which posts the list
                // change through ThreadDispatcher. Its flag is dropped from the map at once.
                if ((Boolean) oneShot.get(listener)) {
                    removeListener(listener);
                    oneShot.remove(listener);
                }
            }
        }
    }

    private void notifyLocation(Location location) {
        List listeners = getListeners();
        if (listeners != null) {
            for (Object obj : listeners) {
                OnLocationListener listener = (OnLocationListener) obj;
                listener.onLocationChanged(location);
                if ((Boolean) oneShot.get(listener)) {
                    removeListener(listener);
                    oneShot.remove(listener);
                }
            }
        }
    }

    public void addListener(Context context, OnLocationListener listener) {
        // Listeners added this way keep receiving updates until removed.
        addListener(context, listener, false);
    }

    public void addListener(Context context, OnLocationListener listener, boolean oneShot) {
        // A cached location is delivered immediately, and the listener is then not registered at
        // all, whatever its oneShot flag. The cache holds an empty result until a location is
        // stored.
        AdTargeting location = LocationCache.getCachedLocation(context);

        if (location.hasData()) {
            listener.onLocationChanged(new Location(location));
        } else {
            this.oneShot.put(listener, oneShot);
            super.addListener(context, listener);
        }
    }

    @Override
    public void addListener(Context context, Object listener) {
        // Any object that is not an OnLocationListener fails this cast with a ClassCastException.
        addListener(context, (OnLocationListener) listener);
    }

    @Override
    public void onLocationData(AdTargeting location, LocationSnapshot snapshot) {
        // Either a location or any other data counts as a result, so listeners get a Location even
        // without coordinates.
        if (location.hasLocation() || location.hasData()) {
            notifyLocation(new Location(location));
        } else {
            notifyError(LocationError.UNAVAILABLE);
        }
    }

    @Override
    public LocationPriority getProviderType() {
        // Registers with the dispatcher at COARSE priority.
        return LocationPriority.COARSE;
    }

    @Override
    public Bundle getExtras() {
        return null;
    }
}
