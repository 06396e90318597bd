/*
 * Holds an app's id and secret as a stored model keyed by the app id, plus an access token with an
 * optional expiry time. Token reads and writes are synchronized on the instance, the same monitor
 * CallbackConfig holds while it fetches a token, so a check and a fetch never interleave.
 */
package in.ubee.private_;

import android.content.Context;

import in.ubee.models.util.JsonField;
import in.ubee.models.util.VersionedModel;

/**
 * An app's id and secret for one service, stored encoded, plus the OAuth2 access token the
 * service gave for them (kept in memory only).
 */
public abstract class AuthToken extends VersionedModel {
    private static final long serialVersionUID = 1L;

    @JsonField(key = "app_id")
    private String appId;

    @JsonField(key = "app_secret")
    private String appSecret;

    /**
     * These two have no JsonField annotation, so they are not part of the stored JSON.
     */
    private String accessToken;
    private long expiresAt;

    public AuthToken(int version) {
        super(version, true);
    }

    /**
     * Keeps the credentials and stores them.
     */
    public AuthToken(Context context, int version, String appId, String appSecret) {
        this(version);
        this.appId = appId;
        this.appSecret = appSecret;
        save(context);
    }

    /**
     * The service's OAuth2 token URL.
     */
    public abstract String getTokenUrl();

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getKey() {
        return appId;
    }

    public String getModelId() {
        return appId;
    }

    public boolean hasValidCredentials() {
        return DependencyChecker.isRegistered(this);
    }

    /**
     * The access token, null until one was given.
     */
    public synchronized String getToken() {
        return accessToken;
    }

    synchronized boolean hasAccessToken() {
        // An expiry of 0 means the token never lapses; otherwise it is valid until the wall clock
        // passes expiresAt.
        return accessToken != null && (expiresAt == 0 || System.currentTimeMillis() < expiresAt);
    }

    synchronized void setAccessToken(String token, long expiresInSeconds) {
        this.accessToken = token;
        // Seconds become an absolute time: 3600 at time t gives t + 3,600,000 ms, and 0 or less
        // gives 0, no expiry. Passing null and 0 clears the token, so hasAccessToken turns false.
        this.expiresAt = expiresInSeconds > 0 ? System.currentTimeMillis() + expiresInSeconds * 1000L : 0;
    }
}
