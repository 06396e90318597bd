/*
 * A value object for one source's state. It is created with a fixed type and then filled in
 * through setters, and LocationSnapshot keeps it keyed by that type.
 */
package in.ubee.api.models;

import java.io.Serializable;

/**
 * The state of one source of a location result (Wi-Fi, GPS, the location service, ...) at the
 * time the result was made.
 */
public class PositioningSource implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * These constants are the keys of LocationSnapshot's EnumMap, so a snapshot holds at most one
     * source for each of them.
     */
    public enum SourceType {
        UBEE_SERVICE, UBEE_LOCATION, WIFI, GPS, NETWORK, GEOCODE, DEAD_RECKONING
    }

    private final SourceType type;
    /**
     * Available, enabled and authorized start as true, so a source counts as usable until a setter
     * says otherwise, while successful starts as false.
     */
    private boolean available = true;
    private boolean enabled = true;
    private boolean authorized = true;
    private boolean successful;
    /**
     * Timestamp and duration stay 0 until their setters run.
     */
    private long timestamp;
    private long duration;

    public PositioningSource(SourceType type) {
        this.type = type;
    }

    public SourceType getType() {
        return type;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
