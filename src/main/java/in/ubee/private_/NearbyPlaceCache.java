package in.ubee.private_;

import android.location.Location;

import in.ubee.api.models.PostalAddress;

/**
 * Holds a single place; each setPlace replaces the previous one.
 */
public class NearbyPlaceCache {

    /**
     * Tries to find a recently set place at the given position.
     * If no place can be found, the result will be null.
     *
     * @param latitude  Latitude of the position to match a nearby place with.
     * @param longitude Longitude of the position to match a nearby place with.
     * @return A nearby place. Returns null if none exists.
     */
    public PostalAddress findNearbyPlace(double latitude, double longitude) {
        // A place that was never set, or was set to null, always misses.
        if (place != null) {
            // distanceBetween writes the distance in meters to index 0 and bearings to indexes 1
            // and 2.
            float[] distance = new float[3];
            Location.distanceBetween(latitude, longitude, this.latitude,
                                     this.longitude, distance);
            if (distance[0] < 10) {//The cached place is returned if it is less than 10 meters away
                return place;
            }
        }
        return null;
    }

    /**
     * Sets place to the cache.
     *
     * @param place The place to be set.
     */
    public void setPlace(PostalAddress place, double latitude, double longitude) {
        this.place = place;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    private PostalAddress place;
    private double latitude;
    private double longitude;

}
