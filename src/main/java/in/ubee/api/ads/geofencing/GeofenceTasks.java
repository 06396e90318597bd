/*
 * Moves geofencing work off the calling thread and runs it only when geofencing is available. Each
 * entry point except isAvailable queues a Runnable on BackgroundExecutor. Inside the Runnable the
 * availability check runs first, and only if it passes does the GeofencingManager returned by
 * getInstance receive the call: start, event intent, sleep extras, polling alarm, adding or
 * removing handlers, or reset. Availability combines a module switch, read on every call, with a
 * Play services and fine-location permission check whose result is kept in a static field for the
 * life of the process.
 */
package in.ubee.api.ads.geofencing;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import in.ubee.api.Config;
import in.ubee.api.Module;
import in.ubee.private_.BackgroundExecutor;
import in.ubee.private_.DependencyChecker;
import in.ubee.private_.GooglePlayServicesHelper;
import in.ubee.private_.LogHelper;

import java.util.ArrayList;

/**
 * This is the public interface for the geofence SDK behavior.
 * Tasks will be handled in background.
 */
public class GeofenceTasks {

    private static final String TAG = LogHelper.tagFor(GeofenceTasks.class);

    /**
     * Null means not yet checked; once set to true or false, nothing shown here clears it, so a
     * permission granted later is not picked up by the running process.
     */
    private static Boolean cachedAvailability = null;

    /**
     * Starts the geofencing manager in background.
     */
    public static void start(final Context applicationContext) {
        BackgroundExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The check runs inside the Runnable, so its first, uncached evaluation happens on
                // the background thread rather than on the caller's.
                if (GeofenceTasks.isAvailable(applicationContext)) {
                    GeofencingManager geofencingManager = GeofencingManager.getInstance(applicationContext);
                    geofencingManager.start();
                }
            }
        });
    }

    /**
     * Forwards a geofence event intent to the geofencing manager in background.
     */
    public static void handleIntent(final Context applicationContext, final Intent intent) {
        BackgroundExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (GeofenceTasks.isAvailable(applicationContext)) {
                    GeofencingManager geofencingManager = GeofencingManager.getInstance(applicationContext);
                    // The intent is forwarded unchanged for the manager to read the geofence event
                    // from.
                    geofencingManager.onGeofenceEvent(intent);
                }
            }
        });
    }

    /**
     * Forwards the extras of a sleep alarm to the geofencing manager in background.
     */
    public static void handleExtras(final Context applicationContext, final Bundle extras) {
        BackgroundExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (GeofenceTasks.isAvailable(applicationContext)) {
                    GeofencingManager geofencingManager = GeofencingManager.getInstance(applicationContext);
                    // The Bundle is the one attached to the sleep alarm by
                    // GeofenceAlarms.getSleepIntent.
                    geofencingManager.onSleepAlarm(extras);
                }
            }
        });
    }

    /**
     * Adds a geofence handler to the geofencing manager in background.
     */
    public static void addGeofence(final Context applicationContext, final GeofenceHandler geofenceHandler) {
        BackgroundExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (GeofenceTasks.isAvailable(applicationContext)) {
                    GeofencingManager geofencingManager = GeofencingManager.getInstance(applicationContext);
                    geofencingManager.addListener(geofenceHandler);
                }
            }
        });
    }

    /**
     * Unlike addGeofence, this hands the whole list to registerMacroGeofences in one call instead
     * of adding handlers one at a time.
     */
    public static void addGeofences(final Context applicationContext, final ArrayList<GeofenceHandler> geofenceHandlers) {
        BackgroundExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (GeofenceTasks.isAvailable(applicationContext)) {
                    GeofencingManager geofencingManager = GeofencingManager.getInstance(applicationContext);
                    geofencingManager.registerMacroGeofences(geofenceHandlers);
                }
            }
        });
    }

    /**
     * Resets the geofencing manager in background.
     */
    public static void restart(final Context applicationContext) {
        BackgroundExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (GeofenceTasks.isAvailable(applicationContext)) {
                    GeofencingManager geofencingManager = GeofencingManager.getInstance(applicationContext);
                    geofencingManager.reset();
                }
            }
        });
    }

    /**
     * Only the polling signal is forwarded; onPollingAlarm takes no arguments, so extras is not
     * read here.
     */
    public static void handlePollingAlarm(final Context applicationContext, Bundle extras) {
        BackgroundExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (GeofenceTasks.isAvailable(applicationContext)) {
                    GeofencingManager geofencingManager = GeofencingManager.getInstance(applicationContext);
                    geofencingManager.onPollingAlarm();
                }
            }
        });
    }

    /**
     * Removes a geofence handler from the geofencing manager in background.
     */
    public static void removeGeofence(final Context applicationContext, final GeofenceHandler geofenceHandler) {
        BackgroundExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (GeofenceTasks.isAvailable(applicationContext)) {
                    GeofencingManager geofencingManager = GeofencingManager.getInstance(applicationContext);
                    geofencingManager.removeListener(geofenceHandler);
                }
            }
        });
    }

    /**
     * Returns whether or not geofencing is available in the current device.
     * This checks that the geofencing module is enabled, that Google Play services
     * can be accessed and that the ACCESS_FINE_LOCATION permission is enabled.
     * The result is cached after the first check.
     * @param applicationContext Application context
     */
    public static boolean isAvailable(Context applicationContext) {
        // This check sits before the cache, so turning the module off takes effect at once, even
        // after a cached true.
        if (!Module.GEOFENCING.isEnabled()) {
            return false;
        }

        // A cached answer, true or false, skips both checks below; for example, if the first call
        // finds the permission missing it stores false, and later calls return false while the
        // module stays enabled.
        if (cachedAvailability != null) {
            return cachedAvailability;
        }

        boolean isAvailable = true;

        // Play services is checked first; if that fails, the permission check is skipped and only
        // the Play services warning is logged.
        if (!GooglePlayServicesHelper.isGeofenceAvailable(applicationContext)) {
            isAvailable = false;
            if (Config.logEnabled) {
                Log.w(TAG, "Geofencing: GooglePlayServices access error. Did you add the 'com.google.android.gms:play-services-location' dependency? ");
            }
        } else if (!DependencyChecker.hasPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
            isAvailable = false;
            if (Config.logEnabled) {
                Log.w(TAG, "Geofencing: required permission not enabled: " + Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }

        // The result is stored whether true or false, so later calls return it without repeating
        // the checks or their warnings.
        cachedAvailability = isAvailable;
        return isAvailable;
    }
}
