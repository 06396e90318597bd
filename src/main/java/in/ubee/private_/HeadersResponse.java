/*
 * Extends HttpResponse with a map of response headers. The map is set after construction and
 * logged before the base class logs the body or error.
 */
package in.ubee.private_;

import android.util.Log;

import java.util.Map;

public class HeadersResponse extends HttpResponse {

    private static final String TAG = LogHelper.tagFor(HeadersResponse.class);
    private Map headers;

    public HeadersResponse(RequestException error, String requestUrl) {
        super(error, requestUrl);
    }

    public HeadersResponse(byte[] body) {
        super(body);
    }

    public Map getHeaders() {
        return this.headers;
    }

    public void setHeaders(Map headers) {
        this.headers = headers;
    }

    @Override
    public void logResponse() {

        // Skips the header line when Validator.isEmpty reports the map as empty.
        if (!Validator.isEmpty(getHeaders())) {
            Log.d(TAG, "Response headers: " + getHeaders());
        }

        super.logResponse();
    }
}
