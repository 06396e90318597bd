/*
 * Receives the zone list requested for one map and stores it in its MapProperties, the last of the
 * three fields isComplete needs. On error it only logs, which leaves zones null and the map
 * incomplete.
 */
package in.ubee.private_;

import android.util.Log;

import in.ubee.api.Config;

import java.util.List;

class MapDataCallback implements ResponseListener {
    final MapProperties owner;
    final String mapId;

    MapDataCallback(MapProperties owner, String mapId) {
        this.owner = owner;
        this.mapId = mapId;
    }

    @Override
    public void onError(RequestException exception) {
        if (Config.geofenceDebug) {
            Log.w(MapProperties.TAG, "Failed to request map for map properties. " + RequestException.getFormattedMessage(exception));
        }
    }

    @Override
    public void onSuccess(Object result) {
        handleZones((List) result);
    }

    public void handleZones(List zones) {
        owner.setZones(zones);

        if (Config.geofenceDebug) {
            Log.i(MapProperties.TAG, "Map properties for the retail (" + mapId + ") is loaded");
        }
    }
}
