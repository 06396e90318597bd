/*
 * API exception for the service being unavailable; it carries a message and no cause.
 */
package in.ubee.api.exception;

public class UbeeUnavailableException extends UbeeAPIException {
    private static final long serialVersionUID = 1L;

    public UbeeUnavailableException(String message) {
        super(message);
    }

}
