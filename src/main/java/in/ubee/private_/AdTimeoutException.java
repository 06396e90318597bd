/*
 * A UrlException for a request that timed out, keeping both the url and the cause.
 */
package in.ubee.private_;

public class AdTimeoutException extends UrlException {
    private static final long serialVersionUID = 1L;

    public AdTimeoutException(String message, String url, Throwable cause) {
        super(message, url, cause);
    }
}
