/*
 * Holds one location result. The SDK fills it either from JSON, through the JsonField mapping of
 * JsonableBase, or from a platform Location via setLocation, and later writes it back to JSON for
 * storage and ad requests. The has and is methods derive their answers only from which fields are
 * set: coordinates make a fix, retail plus map ids make indoor data, and any place id, retail id
 * or address makes a place. copyPlaceTo and copyLocationTo split the fields into two groups so
 * that results can be merged.
 */
package in.ubee.api.models;

import android.location.Location;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.JsonField;
import in.ubee.models.util.JsonableBase;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A location result: where the device is outdoors (latitude, longitude, ...), the place it is in
 * (retail, map, address) and where inside it (x, y, floor), as the location service answers it.
 */
public class AdTargeting extends JsonableBase {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed so that a missing coordinate stays null instead of 0.0, which the fix checks rely on.
     */
    @JsonField(key = "lat")
    private Double latitude;
    @JsonField(key = "lng")
    private Double longitude;
    @JsonField(key = "accuracy")
    private float accuracy;
    @JsonField(key = "altitude")
    private double altitude;
    @JsonField(key = "bearing")
    private float bearing;
    @JsonField(key = "speed")
    private float speed;
    @JsonField(key = "time")
    private long time;
    @JsonField(key = "provider")
    private String provider;
    /**
     * The stored flag alone; hasLocation() also returns true when both coordinates are set.
     */
    @JsonField(key = "has_location")
    private boolean hasLocation;

    @JsonField(key = "timestamp")
    private long timestamp;
    @JsonField(key = "indoor_timestamp")
    private long indoorTimestamp;
    @JsonField(key = "outdoor_timestamp")
    private long outdoorTimestamp;

    @JsonField(key = "x")
    private float x;
    @JsonField(key = "y")
    private float y;
    @JsonField(key = "floor")
    private int floor;
    /**
     * Boxed, so null means no heading was set.
     */
    @JsonField(key = "angle")
    private Float angle;
    @JsonField(key = "precision")
    private double precision;
    @JsonField(key = "confidence")
    private double confidence;
    @JsonField(key = "cs_level")
    private boolean csLevel;

    @JsonField(key = "retail_id")
    private String retailId;
    @JsonField(key = "map_id")
    private String mapId;
    @JsonField(key = "place_id")
    private String placeId;
    @JsonField(key = "sub_place_id")
    private String subPlaceId;
    @JsonField(key = "address")
    private PostalAddress address;

    /**
     * Has no JsonField and is transient, so it is neither mapped to JSON nor serialized.
     */
    private transient Location location;

    public AdTargeting() {
    }

    public AdTargeting(JSONObject json) throws InvalidMappingException {
        super(json);
        // A result whose JSON has no timestamp, or 0, is stamped with the time it was parsed.
        if (timestamp == 0) {
            timestamp = System.currentTimeMillis();
        }
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getBearing() {
        return bearing;
    }

    public float getSpeed() {
        return speed;
    }

    public long getTime() {
        return time;
    }

    public String getProvider() {
        return provider;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getIndoorTimestamp() {
        return indoorTimestamp;
    }

    public long getOutdoorTimestamp() {
        return outdoorTimestamp;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getFloor() {
        return floor;
    }

    public Float getAngle() {
        return angle;
    }

    public double getPrecision() {
        return precision;
    }

    public double getConfidence() {
        return confidence;
    }

    public String getRetailId() {
        return retailId;
    }

    public String getMapId() {
        return mapId;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getSubPlaceId() {
        return subPlaceId;
    }

    public PostalAddress getAddress() {
        return address;
    }

    /**
     * The platform location this result was made from, if any (not kept when stored).
     */
    public Location getLocation() {
        return location;
    }

    public boolean hasLocation() {
        // True with a fix, or with the flag alone, for example one read from JSON without
        // coordinates. hasFix requires both coordinates.
        return hasLocation || (latitude != null && longitude != null);
    }

    public boolean hasFix() {
        return latitude != null && longitude != null;
    }

    public boolean hasPlace() {
        // subPlaceId and mapId alone do not make a place.
        return placeId != null || retailId != null || address != null;
    }

    public boolean hasData() {
        return hasLocation() || hasPlace();
    }

    public boolean hasIndoorData() {
        return retailId != null && mapId != null;
    }

    public boolean isIndoor() {
        return hasIndoorData();
    }

    public boolean isOutdoor() {
        // A result with indoor ids is never outdoor, even when it also has coordinates.
        return !isIndoor() && hasFix();
    }

    public boolean isKnownRetail() {
        return retailId != null;
    }

    public boolean isRetail() {
        return isKnownRetail();
    }

    public boolean isSuccessful() {
        // Unlike hasData, a place or address without coordinates or indoor ids does not count as a
        // success.
        return hasFix() || hasIndoorData();
    }

    /**
     * Whether listeners are told of this result.
     */
    public boolean isNotifiable() {
        return hasData();
    }

    /**
     * Leaves timestamp and indoorTimestamp as they were.
     */
    public void setPosition(float x, float y, int floor) {
        this.x = x;
        this.y = y;
        this.floor = floor;
    }

    public void setHeading(float angle) {
        this.angle = angle;
    }

    public void setCsLevel(boolean csLevel) {
        this.csLevel = csLevel;
    }

    public void setAddress(PostalAddress address) {
        this.address = address;
    }

    public void setHasLocation(boolean hasLocation) {
        this.hasLocation = hasLocation;
    }

    public void setLocation(Location location) {
        this.location = location;
        // A null location only clears the transient reference; the coordinates and all other
        // fields keep their values.
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            accuracy = location.getAccuracy();
            altitude = location.getAltitude();
            bearing = location.getBearing();
            speed = location.getSpeed();
            time = location.getTime();
            provider = location.getProvider();
            hasLocation = true;
            // Both timestamps take the current clock, not the fix time, which goes into time
            // instead.
            timestamp = outdoorTimestamp = System.currentTimeMillis();
        }
    }

    public void copyPlaceTo(AdTargeting target) {
        // References are shared, so the target uses the same PostalAddress object.
        target.retailId = retailId;
        target.mapId = mapId;
        target.placeId = placeId;
        target.subPlaceId = subPlaceId;
        target.address = address;
    }

    public void copyLocationTo(AdTargeting target) {
        target.latitude = latitude;
        target.longitude = longitude;
        target.accuracy = accuracy;
        target.altitude = altitude;
        target.bearing = bearing;
        target.speed = speed;
        target.time = time;
        target.provider = provider;
        // The derived hasLocation() is copied, so a source that has coordinates sets the target's
        // flag even if its own flag was false.
        target.hasLocation = hasLocation();
        target.timestamp = timestamp;
        target.indoorTimestamp = indoorTimestamp;
        target.outdoorTimestamp = outdoorTimestamp;
        target.x = x;
        target.y = y;
        target.floor = floor;
        target.angle = angle;
        target.precision = precision;
        target.confidence = confidence;
        // Place fields and csLevel are not copied here, and the platform Location reference is
        // shared.
        target.location = location;
    }

    /**
     * Its fields always map, so callers storing or sending it handle no mapping error.
     */
    @Override
    @SneakyThrows
    public JSONObject parseToJSON() {
        // Lombok rethrows any InvalidMappingException unchecked, without a throws clause.
        return super.parseToJSON();
    }

    /**
     * Adds this result to an ad request body under "location".
     */
    public void appendTo(JSONObject json) throws InvalidMappingException, JSONException {
        // With neither location nor place, nothing is added and the json keeps any earlier
        // location entry; otherwise put replaces that entry.
        if (hasData()) {
            json.put("location", parseToJSON());
        }
    }
}
