package in.ubee.private_;

import android.os.Bundle;

import in.ubee.api.models.AdTargeting;
import in.ubee.api.models.LocationSnapshot;

/**
 * Receives a geofencing location result together with the request code and extras given when it
 * was requested.
 */
public interface LocationCallback {

	void onLocation(final int requestCode, final AdTargeting location, LocationSnapshot snapshot, final Bundle extras);

}
