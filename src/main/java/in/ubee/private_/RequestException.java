/*
 * Checked exception for failed requests. It can carry the server's JSON error body and formats any
 * throwable as a short one-line message for logs and listeners.
 */
package in.ubee.private_;

import org.json.JSONObject;

/**
 * Root of the SDK's checked request errors.
 */
public class RequestException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Marked transient, so the JSON body is dropped when the exception is serialized.
     */
    private transient JSONObject extras;

    public RequestException() {
        super();
    }

    public RequestException(String message) {
        super(message);
    }

    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * "SimpleClassName: message", or only the class name when there is no message.
     */
    public static String getFormattedMessage(Throwable t) {
        if (t == null) {
            return "null";
        }
        String message = t.getMessage();
        // For example, an IOException with message "timeout" gives "IOException: timeout", and one
        // with an empty message gives "IOException".
        return (message == null || message.length() == 0) ? t.getClass().getSimpleName() : t.getClass().getSimpleName() + ": " + message;
    }

    /**
     * The server's error body this exception was mapped from, if any.
     */
    public JSONObject getExtras() {
        return extras;
    }

    public void setExtras(JSONObject extras) {
        this.extras = extras;
    }

    public String getFormattedMessage() {
        return getFormattedMessage(this);
    }

    /**
     * An error the SDK does not map: an internal AdNetworkError or anything that is not a RequestException.
     */
    public static boolean isUnhandledError(Throwable t) {
        // A RequestException counts as handled unless it is also an AdNetworkError. Null counts as
        // unhandled, since instanceof is false for null.
        return t instanceof AdNetworkError || !(t instanceof RequestException);
    }
}
