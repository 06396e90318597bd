/*
 * run carries out one request in order: build the URL, try the cache for default-update requests,
 * otherwise open an HttpURLConnection, send headers and body, read status and body through
 * readResponse and readStream, then either attach an error from buildResponseError or cache the
 * body and check its content type. Cancellation is polled between steps and inside the read loop;
 * any throwable becomes an error response. The connection field is shared by run, readResponse and
 * onFinish, which disconnects it on every path.
 */
package in.ubee.private_;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;

/**
 * Runs one request over HttpURLConnection, serving and storing cached bodies. The result goes to
 * getCallback().onResult unless the task was canceled.
 */
public class HttpConnectionTask extends BaseHttpTask {
    static final String LOG_TAG = LogHelper.tagFor(HttpConnectionTask.class.getSimpleName());

    /**
     * Set by run; null for cached or early-failed runs, which is why onFinish checks it.
     */
    private HttpURLConnection connection;

    public HttpConnectionTask(ErrorHandlerRegistry errorHandlers) {
        super(errorHandlers);
    }

    private HeadersResponse readResponse(HttpURLConnection connection) throws IOException {
        HeadersResponse response = new HeadersResponse(null);
        response.setHeaders(this.connection.getHeaderFields());

        String contentType = this.connection.getContentType();
        if (contentType != null) {
            // Parameters are dropped: "application/json; charset=utf-8" becomes
            // "application/json".
            response.setContentType(contentType.split(";")[0].trim());
        }

        try {
            response.setStatusCode(connection.getResponseCode());
            response.setMessage(connection.getResponseMessage());
        } catch(IOException e) {
            // This IOException is treated as 401 so buildError yields AdUnauthorizedException; any
            // other IOException propagates to run's catch.
            if (e.getMessage() != null && e.getMessage().contains("No authentication challenges")) {
                response.setStatusCode(HttpURLConnection.HTTP_UNAUTHORIZED);
                response.setMessage("Unauthorized");
            } else {
                throw e;
            }
        }

        // getErrorStream can return null, which readStream turns into a null body.
        InputStream stream = response.isSuccess() ? connection.getInputStream() : connection.getErrorStream();
        byte[] bytes = readStream(stream);
        response.setBody(bytes);

        return response;
    }

    private void cacheResponse(HttpURLConnection connection, byte[] bytes) {
        // Matched case-insensitively; either directive skips caching, and a missing header allows
        // it.
        String cacheControl = connection.getHeaderField("Cache-Control");
        if (cacheControl != null) {
            cacheControl = cacheControl.toLowerCase();
            if (cacheControl.contains("no-cache") || cacheControl.contains("no-store")) {
                return;
            }
        }

        if (DebugFlags.isDebug()) {
            Log.d(LOG_TAG, "Caching response for url " + this.request.getUrl());
        }

        // Keyed by the update-status message, the same key loadFromCache and invalidateCache use.
        CacheManager.getInstance(this.request.getContext()).put(this.request.getUpdateStatus().getMessage(), bytes);
    }

    private byte[] readStream(InputStream stream) throws IOException {
        if (stream != null) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            try {
                byte[] buffer = new byte[4096];
                // Cancellation stops reading and returns the bytes read so far; run discards them
                // at its next isCanceled check.
                while (!isCanceled()) {
                    int bytesRead = stream.read(buffer);
                    if (-1 == bytesRead) {
                        break;
                    }
                    output.write(buffer, 0, bytesRead);
                }
                return output.toByteArray();
            } finally {
                // Closed even when read throws.
                stream.close();
            }
        }

        return null;
    }

    private HeadersResponse loadFromCache() {
        UpdateStatus status = this.request.getUpdateStatus();
        CacheManager cacheManager = CacheManager.getInstance(this.request.getContext());

        // contains already reads the entry through get, so a hit reads it twice.
        if (cacheManager.contains(status.getMessage())) {
            byte[] bytes = cacheManager.get(status.getMessage());
            if (DebugFlags.isDebug()) {
                Log.d(LOG_TAG, "Request at " + this.request.getUrl() + " finished with cached value");
            }

            return new HeadersResponse(bytes);
        }

        return null;
    }

    @Override
    public void onFinish(){
        super.onFinish();
        if (this.connection != null) {
            this.connection.disconnect();
        }
    }

    @Override
    public void run() {
        RequestException retError = null;
        HeadersResponse response = null;
        try {
            // Returning inside try still runs onFinish in finally, and skips the callback below.
            if (isCanceled()) {
                return;
            }

            this.request.buildUrl();

            if (this.request.isUpdateDefault()) {
                response = this.loadFromCache();
            }

            // A cached response skips the network request
            if (response == null) {
                String url = this.request.getUrl();

                // Anything this throws ends in the catch below as an error response.
                NetworkUtils.checkConnected(this.request.getContext());

                String method = this.request.getMethod();
                this.connection = (HttpURLConnection)new URL(url).openConnection();
                // Both limits are 15 s; expiry raises a timeout that buildError maps to
                // AdTimeoutException.
                this.connection.setReadTimeout(15000);
                this.connection.setConnectTimeout(15000);
                this.connection.setInstanceFollowRedirects(true);
                this.connection.setRequestMethod(method);

                // Header map entries are read raw and both key and value cast to String.
                for (Map.Entry entry : (Set<Map.Entry>) this.request.getHeaders().entrySet()) {
                    this.connection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
                }

                this.connection.setDoInput(true);
                if (this.request.getBody() != null) {
                    this.connection.setDoOutput(true);
                    // getOutputStream opens the connection itself, so with a body the request is
                    // already sent before connect() below.
                    this.connection.getOutputStream().write(this.request.getBody());
                }

                if (DebugFlags.isDebug()) {
                    logRequest();
                }

                // Times from here to the debug log line, covering connect and read.
                StopWatch watch = new StopWatch();

                if (isCanceled()) {
                    return;
                }

                this.connection.connect();

                if (isCanceled()) {
                    return;
                }

                response = readResponse(this.connection);

                if (isCanceled()) {
                    return;
                }

                response.setRequestUrl(url);
                // A non-success response is still delivered with its error attached, not thrown.
                if (!response.isSuccess()) {
                    retError = buildResponseError(url, response);
                    response.setError(retError);
                } else {
                    // Only successful responses are cached, and only for requests with updates
                    // enabled.
                    if (this.request.isUpdateEnabled()) {
                        cacheResponse(this.connection, response.getBody());
                    }

                    checkContentType(response);
                }

                if (DebugFlags.isDebug()) {
                    Log.d(LOG_TAG, "Request at " + this.request.getUrl() + " finished in " + watch.elapsed() + " milliseconds.");
                    response.logResponse();
                }
            }
        } catch (Throwable e) {
            // Catches every throwable, so the callback always gets a response object carrying the
            // error.
            retError = buildThrowableError(this.request.getUrl(), e);
            response = new HeadersResponse(retError, request.getUrl());
        } finally {
            // Runs on every path, including the early cancel returns.
            onFinish();
        }

        // getCallback() must be set before run(); a canceled task never reports a result.
        if (!isCanceled()) {
            state = RequestState.FINISHED;
            getCallback().onResult(response);
        }
    }
}
