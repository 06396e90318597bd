/*
 * Reasons an ad request ended without an ad to show; the constants carry no data.
 */
package in.ubee.api.ads;

/**
 * Why an ad could not be shown.
 */
public enum AdError {
    INTERNAL_ERROR,
    INVALID_SDK_VERSION,
    NETWORK_NOT_AVAILABLE,
    NO_FILL,
    REQUEST_INVALID,
    TIMEOUT,
    UNAUTHORIZED
}
