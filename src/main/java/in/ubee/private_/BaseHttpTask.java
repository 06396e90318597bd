/*
 * Base for a Runnable that carries out one ApiRequest and hands the outcome to a ResultCallback;
 * subclasses supply run(). Request, callback and error handlers come in through setters before
 * run. Failures become RequestException subtypes: buildResponseError handles an HTTP response and
 * buildThrowableError a thrown exception, and both go through buildError, which asks the
 * ErrorHandlerRegistry to map JSON error bodies. state starts INACTIVE, cancel() flips it to
 * CANCELED, and subclasses set FINISHED; content-type checking, cache invalidation and debug
 * request logging are shared helpers.
 */
package in.ubee.private_;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseHttpTask implements Runnable {
    static final String LOG_TAG = LogHelper.tagFor(BaseHttpTask.class.getSimpleName());

    protected ApiRequest request;
    protected ResultCallback callback;
    protected ErrorHandlerRegistry errorHandlers;
    /**
     * Only cancel() changes this here; isFinished and isCanceled read it, and subclasses poll it
     * between steps.
     */
    protected RequestState state = RequestState.INACTIVE;

    /**
     * errorHandlers may be null, in which case buildError skips JSON error mapping entirely.
     */
    public BaseHttpTask(ErrorHandlerRegistry errorHandlers) {
        setErrorHandlers(errorHandlers);
    }

    public RequestException buildResponseError(String url, HttpResponse response) {
        return buildError(url, response, null);
    }

    /**
     * A response takes precedence over the throwable. An unauthorized response maps straight to
     * AdUnauthorizedException without reading the body. Otherwise a JSON error body is mapped by
     * the error handlers if one matches, and the status is used if not.
     */
    public RequestException buildError(String url, HttpResponse response, Throwable e) {
        RequestException error;

        if (response != null) {
            if (response.isUnauthorized()) {
                // The body is never read on this path; the status code only feeds the message.
                error = new AdUnauthorizedException("Unauthorized: " + response.getStatusCode());
            } else {
                if (errorHandlers != null) {
                    try {
                        // Null for an empty body or a non-JSON content type, which falls through
                        // to the status-based error below.
                        JSONObject errorBody = parseJsonBody(response);
                        if (errorBody != null) {
                            error = errorHandlers.findError(errorBody);
                            if (error != null) {
                                return error;
                            }
                        }
                    } catch (JSONException | IOException e1) {
                        // A body that claims JSON but fails to parse reports the parse failure
                        // instead of the HTTP status.
                        return new UrlException(e1, url);
                    }
                }

                // No handler matched, or there were no handlers; e.g. status 500 with message
                // "Internal Server Error" gives "500 Internal Server Error from url ..." via
                // UrlException's status formatter.
                error = new UrlException(response.getMessage(), response.getStatusCode(), url);
            }
        } else if (e != null) {
            // Both connect and read timeouts map to the same timeout error.
            if ((e instanceof ConnectTimeoutException) || (e instanceof SocketTimeoutException)) {
                error = new AdTimeoutException(RequestException.getFormattedMessage(e), url, e);
            } else if (e instanceof AdNetworkException) {
                // Already a network error, so it is returned unchanged instead of being wrapped.
                error = (RequestException)e;
            } else if (e instanceof IOException) {
                // Any other I/O failure keeps the cause and names the URL in the message.
                error = new UrlException(RequestException.getFormattedMessage(e) + " at url " + url, e);
            } else {
                // Everything else, including runtime errors thrown inside a task's run, lands
                // here.
                error = new AdNetworkError(RequestException.getFormattedMessage(e), e);
            }
        } else {
            // Reached only when both response and e are null.
            error = new UrlException("An unexpected flow occurred. No HttpResponse nor error was received");
        }

        return error;
    }

    public RequestException buildThrowableError(String url, Throwable e) {
        return buildError(url, null, e);
    }

    /**
     * The check is contains, so "application/json; charset=utf-8" also matches; the bytes are
     * decoded as UTF-8 whatever charset is declared.
     */
    protected JSONObject parseJsonBody(HttpResponse response) throws UnsupportedEncodingException, JSONException {
        JSONObject json = null;

        if (response.getBody() != null && response.getBody().length != 0) {
            String contentType = response.getContentType();
            if (contentType != null && contentType.contains("application/json")) {
                String responseString = new String(response.getBody(), "UTF-8");

                json = new JSONObject(responseString);
            }
        }

        return json;
    }

    /**
     * Needs request set; the key is the update-status message, the same key HttpConnectionTask
     * stores and loads under, so removing it sends the next default-update request to the network.
     */
    public void invalidateCache() {
        if (request.getUpdateStatus().isDefault()) {
            CacheManager.getInstance(request.getContext()).remove(request.getUpdateStatus().getMessage());
        }
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public void setRequest(ApiRequest request) {
        this.request = request;
    }

    public void setErrorHandlers(ErrorHandlerRegistry errorHandlers) {
        this.errorHandlers = errorHandlers;
    }

    /**
     * Only sets the flag; work in progress stops at its next isCanceled check, and run then skips
     * the callback.
     */
    public void cancel() {
        this.state = RequestState.CANCELED;
    }

    /**
     * No-op when the request has no Accept header; a mismatch is attached to the response with
     * setError instead of thrown, e.g. Accept application/json against a text/html response.
     */
    protected void checkContentType(HttpResponse response) {
        String expectedMime = (String) getRequest().getHeaders().get("Accept");
        if (expectedMime != null) {
            String responseMime = response.getContentType();
            if (responseMime == null) {
                response.setError(new UrlException("Incompatible data received. Expected '" + expectedMime + "' and no Content-Type was received", response.getRequestUrl()));
            } else if (!HttpHeaders.mimeMatches(expectedMime, response.getContentType())) {
                response.setError(new UrlException("Incompatible data received. Expected '" + expectedMime + "' but received '" + responseMime + "'", response.getRequestUrl()));
            }
        }
    }

    public boolean isFinished() { return this.state == RequestState.FINISHED; }

    public boolean isCanceled() { return this.state == RequestState.CANCELED; }

    /**
     * Hook run once a task's work ends; HttpConnectionTask overrides it to disconnect.
     */
    public void onFinish(){ }

    public ApiRequest getRequest() {
        return request;
    }

    public ResultCallback getCallback() {
        return callback;
    }

    protected void logRequest() throws UnsupportedEncodingException {
        Log.d(LOG_TAG, "Request " + request.getMethod() + " at " + request.getUrl());
        Log.d(LOG_TAG, "Request Headers: " + request.getHeaders());

        // Body content is printed only for JSON bodies; any other body logs just its size.
        if (request.getBody() != null) {
            Log.d(LOG_TAG,"Request Body: " + "Size: " + request.getBody().length + (request.isJsonBody() ? "bytes, Content: " + " " + request.getBodyString() : ""));
        }
    }
}
