package in.ubee.private_;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import in.ubee.api.Config;
import in.ubee.api.models.AdTargeting;
import in.ubee.api.models.LocationSnapshot;
import in.ubee.models.exceptions.InvalidMappingException;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the last location result in memory and in shared
 * preferences.
 */
public final class LocationCache {
    /**
     * Acquires the singleton manager instance with the given context.
     *
     * @param context The application or service context.
     * @return The singleton manager instance.
     */
    public static synchronized LocationCache getInstance(
            final Context context) {
        // Synchronized so concurrent first calls create only one instance. The first caller's
        // application context is kept for the process lifetime.
        if (instance == null) {
            instance = new LocationCache(context);
        }
        return instance;
    }

    /**
     * Stores the given location and then saves the cached location to
     * shared preferences.
     * <p/>
     * Note that the result is only stored if the update filter
     * accepts it.
     */
    public static void storeLocation(final Context context, final AdTargeting updatedResult) {
        // A null update is ignored entirely, and lastSetResult is left unchanged.
        if (updatedResult != null) {
            final LocationCache manager = getInstance(context);
            // Check to see if the location is accepted by the filter
            if (manager.updateFilter.tryAccept(updatedResult, manager.lastSetResult)) {
                if (Config.logEnabled) {
                    Log.i(TAG, "Updating cached LocationResult");
                }

                // Cached data is written first so updated data overwrites it; the update wins
                // wherever both hold a place or location. The in-memory cachedResult then becomes
                // this merged copy, the same data as the stored JSON.
                AdTargeting cacheCopy = new AdTargeting();

                // Without a cached result, the updated result is used as is
                if (manager.cachedResult == null) {
                    cacheCopy = updatedResult;
                }
                // Otherwise, merge the cached and the updated result into the copy
                else {
                    // Copy the cached place and location first
                    if (manager.cachedResult.hasPlace()) {
                        manager.cachedResult.copyPlaceTo(cacheCopy);
                    }
                    if (manager.cachedResult.hasLocation()) {
                        manager.cachedResult.copyLocationTo(cacheCopy);
                    }

                    // Then the updated place and location
                    if (updatedResult.hasPlace()) {
                        updatedResult.copyPlaceTo(cacheCopy);
                    }
                    if (updatedResult.hasLocation()) {
                        updatedResult.copyLocationTo(cacheCopy);
                    }

                    // Finally, set the cached result to the merged copy
                    manager.cachedResult = cacheCopy;
                }

                // If the copy holds data, save it to persistent storage
                if (cacheCopy.hasData()) {
                    // apply() writes asynchronously. Nothing is stored when the merged copy holds
                    // no data.
                    getPreferences(manager.appContext).edit().putString(
                            LOCATION_RESULT_KEY,
                            cacheCopy.parseToJSON().toString()).apply();
                }
            }
            // Runs even when the filter rejects, so the next check compares against the latest
            // input.
            manager.lastSetResult = updatedResult;
        }
    }

    /**
     * Acquires {@link AdTargeting} representing the cached
     * location. If no location was stored, this is an empty
     * result.
     *
     * @return Cached location.
     */
    public static AdTargeting getCachedLocation(final Context context) {
        // Never null, because the constructor always sets cachedResult.
        return getInstance(context).cachedResult;
    }

    private LocationCache(Context context) {
        // The application context is kept so the singleton holds no shorter-lived context.
        this.appContext = context.getApplicationContext();
        updateFilter = new LocationUpdateFilter(REFRESH_INTERVAL_MS);
        // Must follow the appContext assignment, since loading reads preferences through it.
        loadCachedLocation(context);
    }


    private void loadCachedLocation(final Context context) {
        // Check for a cached location
        if (this.cachedResult == null) {
            AdTargeting cache = null;
            final String result = getPreferences(this.appContext).getString(
                    LOCATION_RESULT_KEY, null);
            if (result != null) {
                // Parse failures are swallowed, and a corrupt stored string falls back to an empty
                // AdTargeting.
                try {
                    cache = new AdTargeting(new JSONObject(result));
                } catch (InvalidMappingException e) {
                } catch (JSONException e) {
                }
            }

            // If a stored result was parsed, set it as the cached result
            if (cache != null) {
                cachedResult = cache;
            }
            // Otherwise, make a new location
            else {
                cachedResult = new AdTargeting();
            }
            // The first update is compared against the loaded result.
            this.lastSetResult = cachedResult;
        }
    }

    private static SharedPreferences getPreferences(final Context context) {
        return context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
    }

    /**
     * Stores the given location into cache.
     *
     * @param result Location.
     */
    public void onLocationChanged(AdTargeting result, LocationSnapshot snapshot) {
        storeLocation(this.appContext, result);
    }

    private static LocationCache instance;
    static final String TAG = LogHelper.tagFor(LocationCache.class);

    private static final String LOCATION_RESULT_KEY = "in.ubee.LOCATION_RESULT_KEY";
    private static final String PREFERENCES_KEY = "in.ubee.LocationCacheManager";
    /**
     * 15 seconds, that is 15000 ms.
     */
    private static final long REFRESH_INTERVAL_MS = TimeUnit.SECONDS.toMillis(15);

    private final Context appContext;
    private LocationUpdateFilter updateFilter;
    private AdTargeting cachedResult;
    private AdTargeting lastSetResult;
}
