/*
 * RequestException that remembers the URL of a failed request and puts it in the message. The
 * message-only and default constructors leave url null. The two formatters parse the URL with
 * java.net.URI and drop it from the message when it is empty or unparsable.
 */
package in.ubee.private_;

import android.util.Log;

import java.net.URI;

public class UrlException extends RequestException {
    static final String LOG_TAG = UrlException.class.getSimpleName();

    private String url;

    public UrlException() {
    }

    public UrlException(Exception originalException, String url) {
        super(formatErrorWithUrl(originalException, url), originalException);

        this.url = url;
    }

    public UrlException(String errorMessage) {
        super(errorMessage);
    }

    public UrlException(String errorMessage, String url) {
        super(errorMessage + " at url " + url);
        this.url = url;
    }

    public UrlException(String errorMessage, int statusCode, String url) {
        super(formatStatusWithUrl(errorMessage, statusCode, url));
        this.url = url;
    }

    public UrlException(String errorMessage, String url, Throwable e) {
        super(errorMessage + " at url " + url, e);
        this.url = url;
    }

    /**
     * url is copied only when the cause is itself a UrlException; otherwise it stays null.
     */
    public UrlException(String errorMessage, Throwable e) {
        super(errorMessage, e);

        if (e instanceof UrlException)
            url = ((UrlException) e).getUrl();
    }

    /**
     * E.g. url "a/b" appends " from url a/b" to the formatted message; an unparsable url such as
     * "a b" is logged in debug and left out.
     */
    private static String formatErrorWithUrl(Exception e, String url) {
        if (!Validator.isEmpty(url)) {
            try {
                URI uri = new URI(url);
                return RequestException.getFormattedMessage(e) + " from url " + uri;
            } catch (Exception e2) {
                if (DebugFlags.isDebug()) {
                    Log.w(LOG_TAG, e2);
                }
            }
        }
        return RequestException.getFormattedMessage(e);
    }

    /**
     * E.g. ("Not Found", 404, "a/b") gives "404 Not Found from url a/b"; an empty or unparsable
     * url gives "404 Not Found".
     */
    private static String formatStatusWithUrl(String message, int status, String url) {
        if (!Validator.isEmpty(url)) {
            try {
                return status + " " + message + " from url " + new URI(url);
            } catch (Exception e) {
            }
        }
        return status + " " + message;
    }

    public String getUrl() {
        return url;
    }
}
