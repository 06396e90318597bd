/*
 * API exception for a missing network. Its only constructor takes the underlying cause along with
 * the message.
 */
package in.ubee.api.exception;

public class NetworkUnavailableException extends UbeeAPIException {
    private static final long serialVersionUID = 1L;

    public NetworkUnavailableException(String message, Throwable cause) {
        super(message, cause);
    }

}
