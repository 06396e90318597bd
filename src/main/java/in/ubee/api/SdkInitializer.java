/*
 * Starts the SDK once per process: init checks dependencies, reads keys from the given options or
 * the shared UbeeOptions, rebuilds both token models in ModelRegistry, then starts crash tracking,
 * location, crowd sourcing, user data upload, analytics, geofencing and location config in that
 * order. startLocationService and startGeofencing are public and also called by init; each flips
 * its own AtomicBoolean in guards, so only the first call does the work while the flag stays true.
 */
package in.ubee.api;

import android.content.Context;
import android.util.Log;

import in.ubee.api.ads.geofencing.GeofenceTasks;
import in.ubee.api.ads.geofencing.GeofencingManager;
import in.ubee.api.ads.notification.NotificationAdManager;
import in.ubee.api.location.LocationIntents;
import in.ubee.api.location.LocationService;
import in.ubee.api.profile.AppInfo;
import in.ubee.api.profile.UserDataManager;
import in.ubee.private_.AdUnauthorizedException;
import in.ubee.private_.AnalyticsTracker;
import in.ubee.private_.CacheManager;
import in.ubee.private_.CriticalErrorManager;
import in.ubee.private_.CrowdSourcingListener;
import in.ubee.private_.DependencyChecker;
import in.ubee.private_.SdkLogger;
import in.ubee.private_.LocationCache;
import in.ubee.private_.LocationConfig;
import in.ubee.private_.LocationDispatcher;
import in.ubee.private_.LogHelper;
import in.ubee.private_.StopWatch;
import in.ubee.private_.BackgroundExecutor;
import in.ubee.private_.Validator;
import in.ubee.models.util.ModelPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class SdkInitializer {

    private static final String tag = LogHelper.tagFor(SdkInitializer.class);

    /**
     * Maps a class to the AtomicBoolean guarding its start; only the two classes put below have
     * entries, and a get for any other key returns null, which the casts in the start methods
     * would dereference.
     */
    static final HashMap guards = new HashMap();

    static {
        guards.put(LocationService.class, new AtomicBoolean(false));
        guards.put(GeofencingManager.class, new AtomicBoolean(false));
    }

    // Keeps references to these classes
    final Class[] classesToKeep = {
            AnalyticsTracker.class,
            ModelRegistry.class,
            CrowdSourcingListener.class,
            CacheManager.class,
            UbeeRequests.class,
            LocationConfig.class,
            CriticalErrorManager.class,
            GeofenceTasks.class,
            LocationDispatcher.class,
            ModelPrefs.class,
            UserDataManager.class,
            BackgroundExecutor.class,
            LocationCache.class,
            Module.class,
            UbeeOptions.class
    };

    private static boolean initialized;

    /**
     * Location updates use the maps credentials when they are valid, else the ads credentials;
     * with neither, only the dispatcher is started and no updates are requested.
     */
    public static void startLocationService(Context context) {
        //ensure the service is never started more than once
        if (((AtomicBoolean) guards.get(LocationService.class)).compareAndSet(false, true)) {

            // The long-lived dispatcher and update requests get the application context rather
            // than whatever context the caller passed.
            context = context.getApplicationContext();

            LocationDispatcher.start(context);

            //check if can send secondary keys
            if (ModelRegistry.getSecondaryModels(context).hasValidCredentials()) {
                LocationIntents.startUpdates(context, ModelRegistry.getSecondaryModels(context));
            } else if (ModelRegistry.getPrimaryModels(context).hasValidCredentials()) {
                //otherwise fall back to the primary key
                LocationIntents.startUpdates(context, ModelRegistry.getPrimaryModels(context));
            }
        }
    }

    /**
     * Initializes the sdk with the given config options
     *
     * @param options - The {@link UbeeOptions} for
     *                  this instance
     */
    public static void init(Context context, UbeeOptions options) throws AdUnauthorizedException {

        // The unsynchronized check skips the lock once initialized; the re-check inside the lock
        // keeps two racing callers from both running the startup sequence.
        if (!initialized) {
            synchronized (SdkInitializer.class) {
                if (initialized) {
                    return;
                }
                initialized = true;
                Validator.checkNotNull(context, "Context");

                //before anything else, check dependency
                DependencyChecker.checkLibraries();
                DependencyChecker.checkPermissionsSafely(context);
                DependencyChecker.checkSdkVersion();

                // A null options falls back to the shared instance, which reads the same
                // preferences as any other UbeeOptions.
                if (options == null) {
                    options = UbeeOptions.getInstance(context);
                }

                StopWatch watch = new StopWatch();

                SdkLogger.info("AcmeAds 1.9 is running");

                // Both models must be rebuilt from the options before startLocationService below,
                // since it reads their credentials to pick the key.
                ModelRegistry.initSecondaryModels(context, options.getMapsKey(), options.getMapsSecret());
                ModelRegistry.initPrimaryModels(context, options.getAdsKey(), options.getAdsSecret());

                // The ads registration, activity and receiver checks run only when an ads key is
                // stored, so an app using only maps keys skips them.
                if (!Validator.isEmpty(options.getAdsKey())) {
                    DependencyChecker.checkAdsRegistered(context);
                    DependencyChecker.checkActivities(context);
                    DependencyChecker.checkAdReceiver(context);
                }

                UbeeRequests.getInstance(context, options);

                //initialize the crash tracker object
                CriticalErrorManager.start(context, null);

                //start the service that will handle the location updates
                startLocationService(context);

                //start the crowd sourcing request (passive listener)
                CrowdSourcingListener.getInstance(context).requestPassiveUpdates();

                UserDataManager.startUpload(context, null);

                ModelPrefs.initIfNewVersion(context, 10900);

                //start analytics
                AnalyticsTracker.start(context, null);

                //start geofencing tasks
                startGeofencing(context);

                LocationConfig.init(context, null);

                // Config.logEnabled is false in the PRODUCTION build, so the timing line is
                // printed only in other build types.
                if (Config.logEnabled) {
                    Log.i(tag, "AcmeAds SDK initialized in: " + watch.elapsed() + " ms");
                }

                // setDevelopmentDevices sets this flag only when the current device id is in its
                // list, so the hint prints the id a developer needs to pass there.
                if (!options.isDevelopmentEnvironment()) {
                    SdkLogger.info(String.format("To get test ads on this device, call ubeeOptions.setDevelopmentDevices(\"%s\");", AppInfo.getDeviceId(context)));
                }
            }
        }
    }

    public static void startGeofencing(Context context) {
        //ensure geofencing is never started more than once
        if (((AtomicBoolean) guards.get(GeofencingManager.class)).compareAndSet(false, true)) {

            context = context.getApplicationContext();

            ArrayList geofenceTasks = new ArrayList();

            // When notification ads are disabled an empty list is still passed, and the guard
            // stays true, so a later call cannot add the task.
            if (NotificationAdManager.isEnabled(context)) {
                geofenceTasks.add(NotificationAdManager.getInstance(context));
            }

            //start the geofence tasks
            GeofenceTasks.addGeofences(context.getApplicationContext(), geofenceTasks);
        }
    }

}
