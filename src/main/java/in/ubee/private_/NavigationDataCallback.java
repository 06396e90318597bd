/*
 * Receives one map's navigation JSON, parses it into MapProperties and then asks for the map's
 * zones. On error it only logs, so the properties stay cleared.
 */
package in.ubee.private_;

import android.util.Log;

import in.ubee.api.Config;

import org.json.JSONObject;

class NavigationDataCallback implements ResponseListener {
    final MapProperties owner;
    final String mapId;

    NavigationDataCallback(MapProperties owner, String mapId) {
        this.owner = owner;
        this.mapId = mapId;
    }

    @Override
    public void onError(RequestException exception) {
        if (Config.geofenceDebug) {
            Log.w(MapProperties.TAG, "Failed to request navigation data for map properties. " + RequestException.getFormattedMessage(exception));
        }
    }

    @Override
    public void onSuccess(Object result) {
        handleProperties((JSONObject) result);
    }

    public void handleProperties(JSONObject json) {
        // Parsing resets the properties, zones included, so requesting zones only afterwards keeps
        // the parse from clearing them.
        owner.parseProperties(json, mapId);
        owner.loadZoneData(mapId);
    }
}
