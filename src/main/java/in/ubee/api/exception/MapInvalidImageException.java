/*
 * Invalid-map-image failure that extends LoginException rather than RetailMapException, so
 * RetailMapException handlers do not catch it; the constructors only forward to the parent.
 */
package in.ubee.api.exception;

import in.ubee.models.exceptions.LoginException;

public class MapInvalidImageException extends LoginException {

    private static final long serialVersionUID = -5522034854584099318L;

    public MapInvalidImageException(String message) {
        super(message);
    }

    public MapInvalidImageException(String message, Exception exception) {
        super(message, exception);
    }
}
