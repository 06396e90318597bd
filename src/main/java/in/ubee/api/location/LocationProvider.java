/*
 * Contract for a location source: it receives targeting data with its snapshot and reports its
 * priority and extras.
 */
package in.ubee.api.location;

import android.os.Bundle;

import in.ubee.api.models.AdTargeting;
import in.ubee.api.models.LocationSnapshot;
import in.ubee.private_.LocationPriority;

public interface LocationProvider {

    void onLocationData(AdTargeting location, LocationSnapshot snapshot);
    LocationPriority getProviderType();
    Bundle getExtras();
}
