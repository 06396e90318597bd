/*
 * Two-way callback: each call brings either a new Location or a LocationError, never both.
 */
package in.ubee.api.location;

import in.ubee.api.models.Location;

/**
 * Receives the locations the SDK finds, or the reason it found none.
 */
public interface OnLocationListener {
    void onLocationChanged(Location location);

    void onError(LocationError error);
}
