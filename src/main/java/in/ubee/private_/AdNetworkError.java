/*
 * A RequestException for internal failures that keeps the original cause.
 */
package in.ubee.private_;

/**
 * An unexpected internal error while running a request.
 */
public class AdNetworkError extends RequestException {
    private static final long serialVersionUID = 1L;

    public AdNetworkError(String message, Throwable cause) {
        super(message, cause);
    }

    public AdNetworkError(Throwable cause) {
        // The message is built from the cause by RequestException.getFormattedMessage.
        super(getFormattedMessage(cause), cause);
    }
}
