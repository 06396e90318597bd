/*
 * Holds the outcome of one HTTP call: body bytes, status code, content type, request URL, message
 * and an optional RequestException. The error constructor leaves the status at 0, while the body
 * constructor assumes 200. Setters then fill in the rest, and isSuccess, isUnauthorized and
 * logResponse read those fields.
 */
package in.ubee.private_;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

public class HttpResponse {

    private static final String TAG = LogHelper.tagFor(HttpResponse.class);

    private byte[] body;
    private int statusCode;
    private String contentType;
    private RequestException error;
    private String requestUrl;
    private String message;

    protected HttpResponse() {

    }

    /**
     * The status code stays 0, so isSuccess is false even apart from the error.
     */
    public HttpResponse(RequestException requestException, String url) {
        this.error = requestException;
        this.body = null;
    }

    public HttpResponse(byte[] body) {
        this.body = body;
        // Assumes success; setStatusCode overrides it.
        this.statusCode = HttpURLConnection.HTTP_OK;
    }

    public void setStatusCode(int code) {
        this.statusCode = code;
    }

    public void setError(RequestException error) {
        this.error = error;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void logResponse() {

        // Errors are logged as warnings. A body is logged only when the content type is textual,
        // and an encoding failure is ignored.
        if (this.hasError()) {

            Log.w(TAG, "Request error: " + RequestException.getFormattedMessage(getError()));

        } else if (this.isTextContent()) {
            try {
                Log.d(TAG, "Response: " + this.getBodyString());
            } catch (UnsupportedEncodingException e) {
                //nothing
            }
        }
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        // Any RequestException fails the check, even with a 2xx code; 204, for example, passes
        // only when no error is set.
        return error == null && this.statusCode >= 200 && this.statusCode <= 299;
    }

    public boolean isUnauthorized() {
        // True for a 401 status or when the error is an AdUnauthorizedException, whichever of the
        // two is present.
        return this.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || error instanceof AdUnauthorizedException;
    }

    public byte[] getBody() {
        return body;
    }

    public RequestException getError() {
        return error;
    }

    public boolean hasError() {
        return error != null;
    }

    public boolean isTextContent() {
        // Matches by substring, so application/json; charset=utf-8 counts as text.
        return (contentType != null) && (contentType.contains("application/json") || contentType.contains("text/plain"));
    }

    public String getBodyString() throws UnsupportedEncodingException {
        // Needs a non-null body, and the error constructor leaves it null.
        return new String(getBody(), "UTF-8");
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public String getMessage() {
        return message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getContentType() {
        return contentType;
    }

}
