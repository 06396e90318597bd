/*
 * Describes one HTTP call before it is sent: the URL, the method name taken from a RequestInfo,
 * headers, optional query params, a body and whether that body is JSON, plus an optional auth
 * token and update status. Setters return this so calls can be chained. Query params are kept
 * apart from the URL and merged into it only when buildUrl runs; after that, getUrl returns the
 * merged form.
 */
package in.ubee.private_;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONObject;

public class ApiRequest {

    static final String TAG = LogHelper.tagFor(ApiRequest.class);

    private Context context;
    private AuthToken authToken;
    private String url;
    private String method;
    /**
     * Replaced outright by setHeaders; it starts as an empty map, not null.
     */
    private HashMap headers;
    private byte[] body;
    private UpdateStatus updateStatus;
    /**
     * Created on the first addParam call, so it stays null while no param is added, and buildUrl
     * then leaves the URL alone.
     */
    private HashMap params;

    private boolean bodyIsJson;

    /**
     * Set by buildUrl; while it is null, getUrl falls back to url.
     */
    private String encodedUrl;

    public ApiRequest(Context context, RequestInfo requestInfo) {
        this(context, requestInfo, null);
    }

    public ApiRequest(Context context, RequestInfo requestInfo, AuthToken authToken) {
        this.context = context;
        this.authToken = authToken;
        this.headers = new HashMap();
        // Requests start with updates disabled, so isUpdateEnabled is false until setUpdateStatus
        // is called.
        this.updateStatus = UpdateStatus.disabled();

        setUrl(requestInfo.getUrl());
        this.method = requestInfo.getMethodName();
    }

    public ApiRequest(Context context, String url) {
        // Method code 0 maps to GET in RequestInfo.getMethodName.
        this(context, new RequestInfo(0, url), null);
    }

    public ApiRequest setBody(String jsonString) throws UnsupportedEncodingException {
        // A null string leaves the body null but still marks it as JSON.
        this.body = jsonString != null ? jsonString.getBytes("UTF-8") : null;
        this.bodyIsJson = true;
        return this;
    }

    public ApiRequest addParam(String name, String value) {
        if (this.params == null) {
            this.params = new HashMap();
        }
        // A repeated name overwrites the earlier value.
        this.params.put(name, value);
        return this;
    }

    public ApiRequest setHeaders(HashMap headers) {
        this.headers = headers;
        return this;
    }

    public ApiRequest setBody(JSONObject jsonObject) throws UnsupportedEncodingException {
        this.body = jsonObject != null ? jsonObject.toString().getBytes("UTF-8") : null;
        this.bodyIsJson = true;
        return this;
    }

    /**
     * Raw bytes are stored as given and flagged as non-JSON.
     */
    public ApiRequest setBody(byte[] body) {
        this.body = body;
        this.bodyIsJson = false;
        return this;
    }

    public void setUpdateStatus(UpdateStatus updateStatus) {
        this.updateStatus = updateStatus;
    }

    public byte[] getBody() {
        return body;
    }

    public String getUrl() {
        return (encodedUrl != null) ? encodedUrl : url;
    }


    public void setUrl(String url) {
        // Does not touch encodedUrl, so after buildUrl a new URL shows in getUrl only once
        // buildUrl runs again.
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void buildUrl() throws UnsupportedEncodingException {
        if (params != null) {
            // Always starts from the raw url, so calling it again after more addParam calls
            // rebuilds the query rather than appending it twice.
            encodedUrl = UrlBuilder.appendParams(url, params);
        }
    }

    public HashMap getHeaders() {
        return headers;
    }

    public AuthToken getAuthToken() {
        return authToken;
    }

    public Context getContext() {
        return context;
    }

    public UpdateStatus getUpdateStatus() {
        return updateStatus;
    }

    public boolean isUpdateDefault() {
        // A null status counts as neither default nor enabled.
        return updateStatus != null && updateStatus.getState() == UpdateState.DEFAULT;
    }

    public boolean isUpdateEnabled() {
        return updateStatus != null && updateStatus.getState() != UpdateState.DISABLED;
    }

    public boolean isJsonBody() {
        return bodyIsJson;
    }

    public String getBodyString() throws UnsupportedEncodingException {
        // Requires a non-null body, because the String constructor throws on null bytes.
        return new String(body, "UTF-8");
    }
}
