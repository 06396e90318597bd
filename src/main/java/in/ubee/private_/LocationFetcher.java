/*
 * Performs one blocking location lookup for a request and reports the outcome through a
 * LocationObserver. It reverse-geocodes the request's coordinates and asks RetailLocationClient
 * for the location. If the first geocode did not succeed and the result lacks an address, it
 * geocodes again from the result. A network error goes to the observer's uncaughtException and
 * nothing else is delivered; other request errors produce a fallback result built from the
 * request's own location. The timing and success of each step are recorded in three
 * PositioningSource records added to the snapshot.
 */
package in.ubee.private_;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import in.ubee.api.Config;
import in.ubee.api.location.RetailLocationClient;
import in.ubee.api.models.PostalAddress;
import in.ubee.api.models.AdTargeting;
import in.ubee.api.models.LocationData;
import in.ubee.api.models.LocationSnapshot;
import in.ubee.api.models.PositioningSource;
import in.ubee.api.models.PositioningSource.SourceType;

public class LocationFetcher {
    private static final String TAG = LogHelper.tagFor(LocationFetcher.class);

    private final Context context;

    private final LocationObserver callback;

    private final LocationData request;
    private final LocationSnapshot result;

    public LocationFetcher(Context context, LocationData request, LocationSnapshot result, LocationObserver callback) {
        this.context = context;
        this.request = request;
        this.result = result;
        this.callback = callback;
    }

    /**
     * Writes the wall-clock duration of the lookup, and whether it returned an address, to the
     * given source; a second call overwrites the values from the first.
     */
    private PostalAddress reverseGeocode(double latitude, double longitude, PositioningSource geocode) {
        final long startTime = System.currentTimeMillis();
        final PostalAddress address = RetailLocationClient.getInstance(context).lookupLocation(latitude, longitude);

        geocode.setDuration(System.currentTimeMillis() - startTime);
        geocode.setSuccessful(address != null);

        if (Config.geofenceDebug) {
            if (address != null) {
                Log.i(TAG, "Geocode reverse finished in " + geocode.getDuration() + "ms");

                try {
                    Log.d(TAG, "Geocode reverse result: " + address.parseToJSON().toString(0));
                } catch (Exception e) {
                }
            } else {
                Log.w(TAG, "Geocode reverse has failed for lat:" + latitude + " lng:" + longitude);
            }

        }

        return address;
    }

    /**
     * True only when both coordinates exist and street, city, country and postal code are all
     * null.
     */
    private boolean needsGeocode(final AdTargeting info) {
        final PostalAddress address = info.getAddress();

        return info.getLatitude() != null && info.getLongitude() != null && address.getStreet() == null && address.getCity() == null
            && address.getCountry() == null && address.getPostalCode() == null;
    }

    public void locate() {


        if (Config.geofenceDebug) {
            Log.i(TAG, "Locating...");
        }

        final PositioningSource locationSource = new PositioningSource(SourceType.UBEE_LOCATION);
        final PositioningSource geocode = new PositioningSource(SourceType.GEOCODE);
        final PositioningSource networkSource = new PositioningSource(SourceType.NETWORK);
        LocationData clientRequest = this.request;
        LocationSnapshot clientResult = this.result;

        // The request's own coordinates are geocoded first, so the address goes along with the
        // location request.
        if (clientRequest.hasLocation()) {
            PostalAddress address = reverseGeocode(clientRequest.getLatitude(), clientRequest.getLongitude(), geocode);

            if (address != null) {
                // A failed lookup leaves any existing address on the request.
                clientRequest.setAddress(address);
            }
        }

        // Elapsed realtime, so the duration of locationSource is unaffected by wall-clock changes.
        final long start = SystemClock.elapsedRealtime();

        AdTargeting result;

        try {
            result = RetailLocationClient.getInstance(context).requestLocation(clientRequest);

            locationSource.setSuccessful(true);
            networkSource.setSuccessful(true);

            if (Config.geofenceDebug) {
                long end = SystemClock.elapsedRealtime();

                Log.i(TAG, "Location Request finished in " + (end - start) + "ms");
            }

            // If the Geocode reverse for a given location has failed we
            // check if the result has a location to try the geocode reverse again
            if (!geocode.isSuccessful() && needsGeocode(result)) {
                // The address found here is stored on the request, not on the result.
                PostalAddress address = reverseGeocode(result.getLatitude(), result.getLongitude(), geocode);

                if (address != null) {
                    clientRequest.setAddress(address);
                }
            }
        } catch (final RequestException e) {
            if (Config.geofenceDebug) {
                Log.w(TAG, "Location Request has failed with error: " + e.getFormattedMessage());
            }

            // A network error ends the attempt: the observer gets uncaughtException and no
            // onLocationData, and the snapshot gets no sources.
            if (e instanceof AdNetworkError) {
                callback.uncaughtException(Thread.currentThread(), e);
                return;
            } else if (e instanceof AdUnauthorizedException) {
                // An unauthorized error only marks locationSource unavailable and still falls through
                // to the fallback result.
                locationSource.setAvailable(false);
            }

            // The fallback result is empty unless the request has a location; in that case it
            // copies the location and builds a new address from the request's four address fields.
            result = new AdTargeting();
            if (clientRequest.hasLocation()) {
                result.setLocation(clientRequest.getLocation());

                if (clientRequest.getAddress() != null) {
                    result.setAddress(new PostalAddress(clientRequest.getAddress().getPostalCode(), clientRequest.getAddress().getStreet(), clientRequest
                        .getAddress().getCity(), clientRequest.getAddress().getCountry()));
                }
            }
        } finally {
            // Runs on every path, so locationSource always gets a timestamp and a duration.
            locationSource.setTimestamp(System.currentTimeMillis());
            locationSource.setDuration(SystemClock.elapsedRealtime() - start);
        }

        if (Config.geofenceDebug) {
            try {
                Log.d(TAG, "Location Result: " + result.parseToJSON().toString(1));
            } catch (Exception e) {
            }

        }

        // All three sources are added to every delivered snapshot. networkSource always mirrors the
        // success of locationSource.
        clientResult.addSource(geocode);
        clientResult.addSource(locationSource);
        clientResult.addSource(networkSource);
        // Called on the caller's thread once the lookup is finished.
        callback.onLocationData(result, clientRequest, clientResult);
    }
}
