/*
 * Runs API requests on fixed thread pools, four threads for ordinary requests and two for
 * downloads, or on the caller's thread when async is off. start wraps perform in a job and returns
 * the HttpConnectionTask at once, so in the pooled case the caller holds the task before it has
 * run. perform builds the ApiRequest, adds the Authorization and Content-Type headers, then runs
 * the task on the current thread. The task's callback sends a parsed result to onSuccess or a
 * failure to onError, and each path ends in one of the two.
 */
package in.ubee.private_;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a BaseRequest: builds its ApiRequest, signs it with the request's credentials, runs it as
 * an HttpConnectionTask and hands the parsed body or the error to the request.
 */
public final class AsyncTaskRunner {

    /**
     * Downloads have their own two threads, so they never occupy the four request threads.
     */
    private static final ExecutorService requests = Executors.newFixedThreadPool(4, new PriorityThreadFactory("Requests"));
    private static final ExecutorService downloads = Executors.newFixedThreadPool(2, new PriorityThreadFactory("Downloads"));

    private AsyncTaskRunner() {
    }

    public static CallbackConfig create(Context context, AuthToken authToken) {
        return new CallbackConfig(context, authToken);
    }

    public static BaseHttpTask execute(BaseRequest request, ErrorHandlerRegistry errorHandlers) {
        return execute(request, errorHandlers, true);
    }

    /**
     * With async false the request runs on the calling thread and is done on return.
     */
    public static BaseHttpTask execute(BaseRequest request, ErrorHandlerRegistry errorHandlers, boolean async) {
        // A null executor makes start run the job inline, so the request has finished when this
        // returns.
        return start(request, errorHandlers, async ? requests : null);
    }

    public static BaseHttpTask executeDownload(BaseRequest request, ErrorHandlerRegistry errorHandlers) {
        return start(request, errorHandlers, downloads);
    }

    private static BaseHttpTask start(final BaseRequest request, ErrorHandlerRegistry errorHandlers, Executor executor) {
        // The task is created outside the job so it can be returned even when the job has not yet
        // run.
        final HttpConnectionTask task = new HttpConnectionTask(errorHandlers);
        Runnable job = new Runnable() {
            @Override
            public void run() {
                perform(request, task);
            }
        };
        if (executor == null) {
            job.run();
        } else {
            executor.execute(job);
        }
        return task;
    }

    static void perform(final BaseRequest request, final HttpConnectionTask task) {
        final CallbackConfig config;
        try {
            ApiRequest apiRequest = request.createRequest();
            task.setRequest(apiRequest);
            // An enabled request brings its own config; any other gets one built from the
            // ApiRequest's token, and with neither no Authorization header is added.
            // getAuthorization may make a blocking token call, so this step runs wherever the job
            // runs, which is a pool thread in the async case.
            config = request.isEnabled() ? request.getConfig()
                    : apiRequest.getAuthToken() != null ? create(apiRequest.getContext(), apiRequest.getAuthToken()) : null;
            if (config != null) {
                apiRequest.getHeaders().put("Authorization", config.getAuthorization());
            }
            // The default type is set only when there is a body and never overrides a Content-Type
            // already present: a JSON body gets the UTF-8 JSON type, any other body
            // application/octet-stream.
            if (apiRequest.getBody() != null && !apiRequest.getHeaders().containsKey("Content-Type")) {
                apiRequest.getHeaders().put("Content-Type", apiRequest.isJsonBody() ? "application/json; charset=utf-8" : "application/octet-stream");
            }
        } catch (RequestException e) {
            request.onError(e);
            return;
        } catch (Throwable t) {
            // Any other failure while building or signing, such as an unchecked exception, is
            // turned into an error by the task and reported; the request itself never runs.
            request.onError(task.buildThrowableError(null, t));
            return;
        }

        task.setCallback(new ResultCallback() {
            @Override
            public void onResult(HttpResponse response) {
                if (response.hasError()) {
                    if (config != null && response.isUnauthorized()) {
                        // the access token may be stale: the next request asks for a new one
                        config.getAuthToken().setAccessToken(null, 0);
                    }
                    request.onError(response.getError());
                    return;
                }
                Object result;
                try {
                    result = request.parseResponse(response.getBody());
                } catch (RequestException e) {
                    // A body that fails to parse counts as a failure: invalidateCache is called
                    // before onError, whether the parser threw a RequestException or anything
                    // else.
                    task.invalidateCache();
                    request.onError(e);
                    return;
                } catch (Throwable t) {
                    task.invalidateCache();
                    // Other exceptions are wrapped with the request URL, so the error names what
                    // was called.
                    request.onError(new UrlException(RequestException.getFormattedMessage(t), response.getRequestUrl(), t));
                    return;
                }
                request.onSuccess(result);
            }
        });
        // run is called on the current thread, which in the async case is the pool thread running
        // the job.
        task.run();
    }
}
