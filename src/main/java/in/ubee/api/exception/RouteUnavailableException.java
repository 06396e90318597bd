/*
 * API exception for a route that cannot be given. Its only constructor keeps the underlying cause.
 */
package in.ubee.api.exception;

public class RouteUnavailableException extends UbeeAPIException {
    private static final long serialVersionUID = 1L;

    public RouteUnavailableException(String message, Throwable cause) {
        super(message, cause);
    }

}
