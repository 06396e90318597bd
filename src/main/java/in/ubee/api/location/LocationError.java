/*
 * Reasons a location request produced no location; the constants carry no data.
 */
package in.ubee.api.location;

/**
 * Why no location could be given.
 */
public enum LocationError {
    UNAVAILABLE,
    WIFI_UNAVAILABLE,
    NETWORK_UNAVAILABLE,
    UNAUTHORIZED
}
