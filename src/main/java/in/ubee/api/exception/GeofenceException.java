/*
 * Geofence failure that extends RequestException directly, so a catch of UbeeAPIException does not
 * catch it; the constructors only forward their arguments.
 */
package in.ubee.api.exception;

import in.ubee.private_.RequestException;

public class GeofenceException extends RequestException {

    public GeofenceException() {
        super();
    }

    public GeofenceException(String detailMessage) {
        super(detailMessage);
    }

    public GeofenceException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}
