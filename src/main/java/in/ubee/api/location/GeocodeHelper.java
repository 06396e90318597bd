package in.ubee.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import in.ubee.api.Config;
import in.ubee.private_.DependencyChecker;
import in.ubee.private_.LogHelper;
import in.ubee.private_.RequestException;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class GeocodeHelper {

    private static final String TAG = LogHelper.tagFor(GeocodeHelper.class);

    private GeocodeHelper() {
    }

    /**
     * Get the address from a coordinate location.
     * Missing fields (country code, admin area, sub admin area, locality, sub locality) of the
     * first address found are filled from the following ones; the first merged address with all
     * of these fields is returned, or else the last merged one.
     *
     * @param context   The application context.
     * @param latitude  The latitude.
     * @param longitude The longitude.
     * @return The address is found, or null otherwise.
     */
    public static Address getAddressFromLocation(Context context, double latitude, double longitude) {
        // Null is returned when the context is null, when geocoding fails, or when the list is
        // empty.
        List<Address> addresses = null;
        Address currentAddress = null;

        if (context != null) {
            try {
                // English locale, so field values do not depend on the device language. At most 10
                // results are requested.
                Geocoder geocoder = new Geocoder(context.getApplicationContext(), Locale.ENGLISH);
                addresses = geocoder.getFromLocation(latitude, longitude, 10);
            } catch (NullPointerException e) {
                if(Config.geofenceDebug) Log.w(TAG, "GoogleGeocodeHelper has failed mysteriously " +
                                "with NullPointerException in the request processing.");
            } catch (IOException e) {
                if(Config.geofenceDebug) Log.w(TAG, "GoogleGeocodeHelper has failed. Error: " +
                                RequestException.getFormattedMessage(e));
            }

            if (addresses != null) {
                Iterator<Address> iterator = addresses.iterator();

                while (iterator.hasNext()) {
                    Address addr = iterator.next();

                    if (currentAddress != null) {
                        if (currentAddress.getCountryCode() == null) {
                            currentAddress.setCountryCode(addr.getCountryCode());
                        }
                        if (currentAddress.getAdminArea() == null) {
                            currentAddress.setAdminArea(addr.getAdminArea());
                        }
                        if (currentAddress.getSubAdminArea() == null) {
                            currentAddress.setSubAdminArea(addr.getSubAdminArea());
                        }
                        if (currentAddress.getLocality() == null) {
                            currentAddress.setLocality(addr.getLocality());
                        }
                        if (currentAddress.getSubLocality() == null) {
                            currentAddress.setSubLocality(addr.getSubLocality());
                        }

                        // The merged first address stays the running result, so later results only
                        // fill fields that are still empty.
                        addr = currentAddress;
                    }
                    // Null entries in the list are skipped as a result, but their turn still ends
                    // the merge.
                    if (addr != null && DependencyChecker.isAddressComplete(
                            addr.getCountryCode(),
                            addr.getAdminArea(),
                            addr.getSubAdminArea(),
                            addr.getLocality(),
                            addr.getSubLocality())) {
                        return addr;
                    }
                    currentAddress = addr;
                }
            }
        }

        return currentAddress;
    }
}
