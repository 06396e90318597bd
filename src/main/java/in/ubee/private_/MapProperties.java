/*
 * Holds one indoor map's calibration: scale, rotation in radians, content level, latitude,
 * longitude and zones. Loading is a chain of two requests. onLocation sees a new map id, and
 * loadMapData clears state and asks for navigation data. NavigationDataCallback parses that data,
 * then calls loadZoneData, and MapDataCallback stores the zones. isComplete turns true only once
 * rotation, scale and zones are all set, and the location manager uses it to switch particle
 * filtering on.
 */
package in.ubee.private_;

import android.content.Context;
import android.util.Log;

import in.ubee.api.Config;
import in.ubee.api.location.RetailLocationClient;
import in.ubee.api.models.AdTargeting;
import in.ubee.api.models.CsLevels;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MapProperties implements CsLevels {
    private final Context context;
    private String mapId;
    static final String TAG = LogHelper.tagFor(MapProperties.class);
    private Double scale;
    private Double rotation;
    private List zones;
    private Double latitude;
    private Double longitude;
    private int csLevel;

    public MapProperties(Context context) {
        this.context = context;
    }

    private void loadMapData(String mapId) {
        reset();
        if (mapId != null) {
            setMapId(mapId);
            RetailLocationClient.getInstance(context).requestNavigationData(mapId, new NavigationDataCallback(this, mapId));
        }
    }

    /**
     * Both ids null, or the same reference, means no reload. A null current id with a non-null new
     * id reloads. A non-null current id with a null new id also returns true, after which
     * loadMapData only clears state.
     */
    private boolean needsReload(AdTargeting location) {
        return getMapId() != location.getMapId() && (getMapId() == null || !getMapId().equals(location.getMapId()));
    }

    final void loadZoneData(String mapId) {
        RetailLocationClient client = RetailLocationClient.getInstance(context);
        client.requestRetailMaps(mapId, new MapDataCallback(this, mapId));
    }


    /**
     * Reads the boxed scale directly, unlike getScale, so it needs map_scale to have been parsed.
     * The particle filter uses it to turn unit sizes into map units.
     */
    public double scaleValue(double value) {
        return scale * value;
    }

    /**
     * Works on a copy, so the caller's vector is left unchanged. Example with rotation 0 and scale
     * 10: motion (1, 2) becomes (10, -20).
     */
    public Vector2 toMapMotion(Vector2 motion) {
        Vector2 clone = new Vector2(motion.getX(), motion.getY());
        clone.rotateInPlace(getRotation());
        clone.setY(-clone.getY());
        clone.scaleInPlace(getScale());
        return clone;
    }

    /**
     * csLevel is not cleared here; it keeps its old value until a later parse supplies cs_level.
     */
    public void reset() {
        rotation = scale = null;
        zones  = null;
        mapId = null;
        latitude = longitude = null;
    }

    public void onLocation(AdTargeting location) {
        try {
            // keeps the catch of the checked RequestException reachable
            if (false) {
                throw (RequestException) null;
            }
            if (needsReload(location)) {
                loadMapData(location.getMapId());
            }
        } catch (RequestException e) {
            if (Config.geofenceDebug) {
                Log.w(TAG, "Failed to load map properties. " + RequestException.getFormattedMessage(e));
            }
        }
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public void setZones(List zones) {
        this.zones = zones;
    }

    public void parseProperties(JSONObject json, String mapId) {
        try {
            // Resetting first also drops the zones, which is why NavigationDataCallback requests
            // zones only after this parse.
            reset();
            setMapId(mapId);
            if (json != null) {
                if (json.has("map_scale")) {
                    scale = json.getDouble("map_scale");
                }
                if (json.has("rotation")) {
                    // The JSON gives degrees; getRotation and toMapMotion use radians.
                    rotation = Math.toRadians(json.getDouble("rotation"));
                }
                if (json.has("cs_level")) {
                    csLevel = json.getInt("cs_level");
                }
                if (json.has("lat")) {
                    setLatitude(json.getDouble("lat"));
                }
                if (json.has("lng")) {
                    setLongitude(json.getDouble("lng"));
                }
            }
        } catch (JSONException e) {
            // A failure partway through keeps the fields set before it. A rotation or scale left
            // null keeps isComplete false.
            if (Config.geofenceDebug) {
                Log.e(TAG, "bad map properties json", e);
            }
        }
    }

    public double getScale() {
        // A missing scale counts as 1, so getSpeed and the particle filter's reset still work
        // before map_scale arrives.
        return scale != null ? scale : 1;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * Config.testMode passes both level checks whatever the parsed level; otherwise csLevel is
     * compared with the thresholds from CsLevels.
     */
    public boolean hasCsLevel() {
        return Config.testMode || csLevel >= CS_LEVEL.intValue();
    }

    public boolean hasCsLevelFull() {
        return Config.testMode || csLevel >= FULL_CS_LEVEL.intValue();
    }

    /**
     * A walking speed, 1.4 metres a second, in map units (a step of about a metre is one unit
     * before scaling, as in toMapMotion).
     */
    public double getSpeed() {
        return 1.4 * getScale();
    }

    public double getRotation() {
        return rotation != null ? rotation : 0;
    }

    public boolean isComplete() {
        return rotation != null
                && scale != null
                && zones != null;
    }

    public String getMapId() {
        return mapId;
    }

    public List getZones() {
        return zones;
    }
}
