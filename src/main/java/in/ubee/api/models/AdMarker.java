package in.ubee.api.models;

/**
 * Marker interface for ads.
 */

public interface AdMarker {
}
