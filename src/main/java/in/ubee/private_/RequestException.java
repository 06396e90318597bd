package in.ubee.private_;

/**
 * Root of the SDK's checked request errors.
 */
public class RequestException extends Exception {
    private static final long serialVersionUID = 1L;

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
        return (message == null || message.length() == 0) ? t.getClass().getSimpleName() : t.getClass().getSimpleName() + ": " + message;
    }

    public String getFormattedMessage() {
        return getFormattedMessage(this);
    }

    /**
     * An error the SDK does not map: an internal AdNetworkError or anything that is not a RequestException.
     */
    public static boolean isUnhandledError(Throwable t) {
        return t instanceof AdNetworkError || !(t instanceof RequestException);
    }
}
