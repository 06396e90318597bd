/*
 * Android service that drives the location controller from start intents. onStartCommand posts
 * each non-null intent to a BackgroundThread, and onHandleIntent then maps its action and extras
 * to calls on a LocationController. onCreate builds the thread and the controller before any
 * intent is handled. onDestroy stops the thread and broadcasts that the service is stopping. The
 * service is also handed to the thread as its UncaughtExceptionHandler; it reports the error and
 * stops the controller.
 */
package in.ubee.api.location;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import in.ubee.api.Config;
import in.ubee.api.Module;
import in.ubee.api.models.AdTargeting;
import in.ubee.api.models.Location;
import in.ubee.api.models.LocationSnapshot;
import in.ubee.api.models.PositioningSource;
import in.ubee.api.models.PositioningSource.SourceType;
import in.ubee.private_.AuthToken;
import in.ubee.private_.BackgroundThread;
import in.ubee.private_.CriticalErrorManager;
import in.ubee.private_.LocationPriority;
import in.ubee.private_.LogEntryDatabase;
import in.ubee.private_.LogHelper;

import java.util.List;

import org.json.JSONObject;

@SuppressLint("Registered")
public final class LocationService extends Service implements Thread.UncaughtExceptionHandler {

    private static final String TAG = LogHelper.tagFor(LocationService.class);

    private LocationController mServiceManager;
    private BackgroundThread mMessageHandler;

    /**
     * Android creates services through a public no-argument constructor, so all setup is done in
     * onCreate instead.
     */
    public LocationService() {

    }

    /* Generate a debug text for the intent received. */
    private String intentToString(Intent intent) {
        // Labels from the checks below are appended one after another, so one intent can produce
        // several. A null intent yields "New Intent Received. Description: : null".
        String message = "New Intent Received. Description: ";
        if (intent == null) {
            message += ": null";
        } else {
            if (intent.hasExtra("in.ubee.message.wifi_unavailable")) {
                message += "[Start Service] ";
            }
            if ("in.ubee.service.stop".equals(intent.getAction())) {
                message += "[Stop Service] ";
            }
            if (intent.hasExtra("in.ubee.service.location.register_type")) {
                LocationPriority priority = (LocationPriority) intent
                        .getSerializableExtra("in.ubee.service.location.register_type");
                message += "[Register Listener " + priority + "] ";
            }
            // The "[Unregister Listener]" label appears only when the register extra is present
            // and false.
            if (intent.hasExtra("in.ubee.service.location.register") &&
                    !intent.getBooleanExtra("in.ubee.service.location.register", false)) {
                message += "[Unregister Listener] ";
            }
            if (intent.hasExtra("service.advertisement.request_message_tag")) {
                message += "[Location Request] ";
            }
        }
        return message;
    }

    /* Analyze the intent and triggers the correct action for the service. */
    final void onHandleIntent(Intent intent) {
        /* Runs only while the location module is enabled (Module.LOCATION.isEnabled()); each
         * recognised intent extra is then handled in turn. Otherwise a snapshot with the service
         * marked unavailable is broadcast and the service stops.
         */
        if (Module.LOCATION.isEnabled()) {
            // The intent is never null here, because onStartCommand drops null intents before
            // posting.
            if(Config.geofenceDebug) Log.i(TAG, intentToString(intent));

            // Sets the singleton RetailLocationClient's token from the intent, then switches to
            // COARSE and arms the shutdown timer.
            if (intent.hasExtra("in.ubee.message.wifi_unavailable")) {
                AuthToken token = (AuthToken) intent.getSerializableExtra(
                        "in.ubee.service.authentication_token");
                RetailLocationClient.getInstance(this).setToken(token);
                mServiceManager.setLocationType(LocationPriority.COARSE);
                mServiceManager.startShutdownTimer();
            }

            // Every intent without the stop action starts the controller, including intents that
            // carry only a register or goals extra.
            if ("in.ubee.service.stop".equals(intent.getAction())) {
                /* Stop the controller */
                mServiceManager.stop();
            } else {
                /* Start the controller */
                mServiceManager.start(this);
            }

            // The register extra's presence matters, not its value. An unregister intent
            // (register=false) without a type therefore also sets COARSE and starts the shutdown
            // timer.
            if (intent.hasExtra("in.ubee.service.location.register")) {
                if (intent.hasExtra("in.ubee.service.location.register_type")) {
                    LocationPriority regLocType =
                            (LocationPriority) intent.getSerializableExtra(
                                    "in.ubee.service.location.register_type");

                    mServiceManager.setLocationType(regLocType);
                    // An explicit location type cancels the shutdown timer. Registering without a
                    // type starts it instead.
                    mServiceManager.cancelShutdownTimer();
                } else {
                    /* Without a given type, register with COARSE location type */
                    mServiceManager.setLocationType(LocationPriority.COARSE);
                    mServiceManager.startShutdownTimer();
                }
            }

            if (intent.hasExtra("service.advertisement.request_message_tag")) {
                // An absent or non-boolean value reads as false.
                boolean requestLocation = intent.getBooleanExtra(
                        "service.advertisement.request_message_tag", false);
                mServiceManager.requestLocation(requestLocation);
            }

            if (intent.hasExtra("in.ubee.service.location.extras_location_goals")) {
                String locationGoals = intent.getStringExtra(
                        "in.ubee.service.location.extras_location_goals");
                // Bad goals JSON, or any other failure in parsing or setting the goals, is
                // swallowed. It is logged only when geofenceDebug is on.
                try {
                    List<Location> locations =
                            Location.parseListFromJSON(new JSONObject(locationGoals));
                    mServiceManager.setLocationGoals(locations);
                } catch (Exception e) {
                    if(Config.geofenceDebug) Log.w(TAG, e);
                }
            }
        } else {
            // With the module disabled, a snapshot is broadcast with an empty AdTargeting. The
            // snapshot marks the service source unavailable and stamps the location source with
            // the current time.
            LocationSnapshot snapshot = new LocationSnapshot();

            PositioningSource service = new PositioningSource(SourceType.UBEE_SERVICE);
            service.setAvailable(false);
            snapshot.addSource(service);

            PositioningSource location = new PositioningSource(SourceType.UBEE_LOCATION);
            location.setTimestamp(System.currentTimeMillis());
            snapshot.addSource(location);

            LocationIntents.broadcastResult(this, new AdTargeting(), snapshot);

            /* Stop the service */
            mServiceManager.stop();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only by start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if(Config.geofenceDebug) {
            Log.i(TAG, "Initializating Location Service");
        }

        /* Initialize worker thread and the internal Location Service controller */
        mMessageHandler = new BackgroundThread("LocationService", this);
        mMessageHandler.start();
        // The controller receives the already started worker thread.
        mServiceManager = new LocationController(this, mMessageHandler);
    }

    @Override
    public void onDestroy() {
        // Stops the worker thread only if onCreate got far enough to create it.
        if (null != mMessageHandler) {
            mMessageHandler.stop();
        }

        if(Config.geofenceDebug) {
            Log.i(TAG, "Service onDestroy method called");

            if(Config.verbose) {
                LogEntryDatabase.addEntry(this, "Service onDestroy method called");
            }
        }
        // The stopping broadcast is sent on every destroy, whatever the debug settings.
        LocationIntents.sendStoppingBroadcast(getApplicationContext());
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        // All intent handling is serialized on the worker thread in arrival order, not done on the
        // main thread.
        mMessageHandler.post(new Runnable() {
            @Override
            public void run() {
                if(intent != null) {
                    onHandleIntent(intent);
                }
            }
        });

        // START_NOT_STICKY tells Android not to recreate the service after it is killed unless new
        // start intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Reports the throwable under the LOCATION module, then stops the controller so no further
        // updates run.
        CriticalErrorManager.notifyErrorType(TAG, ex, Module.LOCATION);
        mServiceManager.stop();
    }
}
