/*
 * Callback contract that receives geofence lists with ad targeting, one method also given a
 * transition value, plus a tag.
 */
package in.ubee.api.ads.geofencing;

import in.ubee.api.models.AdTargeting;

import java.util.ArrayList;

public interface GeofenceHandler {

    String getTag();

    void onGeofencesLoaded(int transition, ArrayList<SimpleGeofence> serverGeofences, AdTargeting adTargeting);

    void onGeofencesSynced(ArrayList<SimpleGeofence> geofences, AdTargeting adTargeting);
}
