/*
 * Pairs a context with an AuthToken and turns them into an Authorization header value, fetching an
 * access token over HTTP when the held one is missing or expired. The fetch runs synchronously on
 * the calling thread while the AuthToken's monitor is held, so concurrent callers wait for one
 * fetch and then reuse its token.
 */
package in.ubee.private_;

import android.content.Context;

import org.json.JSONObject;

/**
 * The credentials of a request: gets (and keeps) the OAuth2 access token of the app id and
 * secret with a client-credentials grant at the token's URL.
 */
public class CallbackConfig {

    private final Context context;
    private final AuthToken authToken;

    public CallbackConfig(Context context, AuthToken authToken) {
        this.context = context;
        this.authToken = authToken;
    }

    public AuthToken getAuthToken() {
        return authToken;
    }

    /**
     * The "Bearer ..." value of the Authorization header, asking for a token when none is held.
     */
    public String getAuthorization() throws RequestException {
        DependencyChecker.checkRegistrationId(authToken);
        // Locking on the AuthToken shares the monitor of its synchronized getters, so the check
        // and the fetch act as one step.
        synchronized (authToken) {
            if (!authToken.hasAccessToken()) {
                // The one-element array lets the anonymous callback pass the response out.
                final HttpResponse[] holder = new HttpResponse[1];
                ApiRequest request = new ApiRequest(context, RequestInfo.post(authToken.getTokenUrl()));
                // The app id and secret go in a basic-auth header and the body carries the
                // client-credentials grant.
                request.setHeaders(HttpHeaders.basicAuthHeaders(authToken.getAppId(), authToken.getAppSecret()));
                request.getHeaders().put("Accept", "application/json");
                request.setBody(HttpHeaders.clientCredentialsBody().getBytes());
                HttpConnectionTask task = new HttpConnectionTask(null);
                task.setRequest(request);
                task.setCallback(new ResultCallback() {
                    @Override
                    public void onResult(HttpResponse response) {
                        holder[0] = response;
                    }
                });
                task.run();
                // The holder is read right after run returns, on the same thread that ran the
                // task.
                if (holder[0].hasError()) {
                    throw holder[0].getError();
                }
                try {
                    JSONObject json = JsonUtils.parseObject(holder[0].getBody());
                    // A missing access_token makes getString throw, which is reported as a
                    // UrlException for the token URL; a missing expires_in gives 0, a token with
                    // no expiry.
                    authToken.setAccessToken(json.getString("access_token"), json.optLong("expires_in", 0));
                } catch (Exception e) {
                    throw new UrlException(e, authToken.getTokenUrl());
                }
            }
            return "Bearer " + authToken.getToken();
        }
    }
}
