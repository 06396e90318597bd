/*
 * An ApiRequest that starts with JSON headers; the two-argument form passes a null token, so the
 * request carries no AuthToken of its own.
 */
package in.ubee.private_;

import android.content.Context;

public class JsonApiRequest extends ApiRequest {

    public JsonApiRequest(Context context, RequestInfo requestInfo) {
        this(context, requestInfo, null);
    }

    /**
     * Starts with only an Accept: application/json header. A later setHeaders call replaces it.
     */
    public JsonApiRequest(Context context, RequestInfo requestInfo, AuthToken authTokenHandler) {
        super(context, requestInfo, authTokenHandler);
        setHeaders(HttpHeaders.jsonHeaders());
    }

}
