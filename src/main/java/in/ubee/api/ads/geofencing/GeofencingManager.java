/*
 * Every entry point (start, onGeofenceEvent, onSleepAlarm, onPollingAlarm) first asks
 * GeofencingLocationListener for a location, tagged with a request code, and onLocation routes the
 * answer to fetch, deliverEvent or poll. The registered handlers are shared state: their tags
 * shape each fetch and they receive every delivery. GeofenceDatabase is the only store of the
 * current geofences. store replaces it wholesale, while event delivery and polling only read it.
 * One instance per process is kept through getInstance.
 */
package in.ubee.api.ads.geofencing;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import in.ubee.api.Config;
import in.ubee.api.Module;
import in.ubee.api.UbeeRequests;
import in.ubee.api.models.AdTargeting;
import in.ubee.api.models.LocationSnapshot;
import in.ubee.private_.CriticalErrorManager;
import in.ubee.private_.GeofencingLocationListener;
import in.ubee.private_.LocationCallback;
import in.ubee.private_.LogHelper;
import in.ubee.private_.RequestException;
import in.ubee.private_.ResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Drives the geofences of the ad service for its handlers (e.g. notification ads): gets the device's
 * location, fetches the geofences around it (/geofences), stores them, registers them with Play
 * Services and schedules the alarms (expiration, sleep until the next fetch, polling). Geofence
 * events and polls are handed to the handlers with the location they happened at.
 */
public final class GeofencingManager implements LocationCallback {

    private static final String TAG = LogHelper.tagFor(GeofencingManager.class);
    /**
     * Request codes that travel through the location listener and back to onLocation, where they
     * choose what is done with the location.
     */
    static final int REQUEST_FETCH = 1;
    static final int REQUEST_EVENT = 2;
    static final int REQUEST_POLL = 3;
    /**
     * Bundle keys that carry a geofence event across the asynchronous location request.
     */
    private static final String EXTRA_TRANSITION = "transition";
    private static final String EXTRA_IDS = "ids";

    private static GeofencingManager instance;

    private final Context context;
    private final GeofenceDatabase database;
    private final GeofencingLocationListener locationListener;
    /**
     * Copy-on-write, so the delivery loops iterate over a snapshot and do not fail when handlers
     * are added or removed meanwhile.
     */
    private final List<GeofenceHandler> handlers = new CopyOnWriteArrayList<GeofenceHandler>();

    private GeofencingManager(Context context) {
        // Only the application context is kept, so the process-wide instance never holds a
        // shorter-lived context that was passed in.
        this.context = context.getApplicationContext();
        this.database = new GeofenceDatabase(this.context, null);
        this.locationListener = new GeofencingLocationListener(this.context);
    }

    /**
     * Synchronized so two first calls cannot create two instances. The context of the first call
     * is the one kept, and later contexts are ignored.
     */
    public static synchronized GeofencingManager getInstance(Context context) {
        if (instance == null) {
            instance = new GeofencingManager(context);
        }
        return instance;
    }

    public void addListener(GeofenceHandler handler) {
        // A handler equal to one already held is skipped, so each handler gets a delivery once and
        // adds its tag to a fetch once.
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void removeListener(GeofenceHandler handler) {
        // This does not stop watching by itself. Watching stops on the next start, once no handler
        // remains.
        handlers.remove(handler);
    }

    public void registerMacroGeofences(ArrayList<GeofenceHandler> geofenceHandlers) {
        for (GeofenceHandler handler : geofenceHandlers) {
            addListener(handler);
        }
        // A fetch is attempted even when the list passed in is empty. If no handler is held at
        // all, start only unregisters.
        start();
    }

    /**
     * Fetches the geofences around the device's current location. Without handlers nothing is
     * watched.
     */
    public void start() {
        // With no handler, registrations and alarms from an earlier run are removed, but the
        // stored geofences stay in the database.
        if (handlers.isEmpty()) {
            unregister();
            return;
        }
        // The fetch itself waits for onLocation. No extras are passed, because a fetch needs only
        // the location.
        locationListener.requestLocation(this, REQUEST_FETCH, null);
    }

    /**
     * Drops every geofence, registration and alarm, then starts again.
     */
    public void reset() {
        unregister();
        database.clearGeofences();
        // If no handler is held, start only unregisters again and the database stays empty.
        start();
    }

    /**
     * A transition reported by Play Services: handed to the handlers once the location is known.
     */
    public void onGeofenceEvent(Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // An intent that is not a geofencing event, or that reports an error, is dropped without
        // any handler callback.
        if (event == null || event.hasError()) {
            return;
        }
        ArrayList<String> ids = new ArrayList<String>();
        // Only the request ids and the transition travel in the Bundle. deliverEvent looks the
        // full geofences up again in the database.
        for (Geofence geofence : event.getTriggeringGeofences()) {
            ids.add(geofence.getRequestId());
        }
        Bundle extras = new Bundle();
        extras.putInt(EXTRA_TRANSITION, event.getGeofenceTransition());
        extras.putStringArrayList(EXTRA_IDS, ids);
        locationListener.requestLocation(this, REQUEST_EVENT, extras);
    }

    /**
     * The sleep the service asked for is over: fetch again.
     */
    public void onSleepAlarm(Bundle extras) {
        // The alarm's extras are passed along, but the fetch path never reads them.
        locationListener.requestLocation(this, REQUEST_FETCH, extras);
    }

    /**
     * Time to check where the device is against the stored geofences.
     */
    public void onPollingAlarm() {
        locationListener.requestLocation(this, REQUEST_POLL, null);
    }

    @Override
    public void onLocation(int requestCode, AdTargeting location, LocationSnapshot snapshot, Bundle extras) {
        // Any Throwable from a branch, including those thrown by handlers, is reported to
        // CriticalErrorManager under the geofencing module instead of reaching the location
        // listener. Request codes other than the three are ignored.
        try {
            if (requestCode == REQUEST_FETCH) {
                fetch(location);
            } else if (requestCode == REQUEST_EVENT) {
                deliverEvent(extras.getInt(EXTRA_TRANSITION), extras.getStringArrayList(EXTRA_IDS), location);
            } else if (requestCode == REQUEST_POLL) {
                poll(location);
            }
        } catch (Throwable t) {
            CriticalErrorManager.notifyErrorType(TAG, t, Module.GEOFENCING);
        }
    }

    private void fetch(final AdTargeting location) {
        // Without coordinates no request is sent, and the current geofences and alarms stay as
        // they are.
        if (location == null || !location.hasLocation()) {
            return;
        }
        // One tag per handler, in handler order, is sent along with the location.
        List<String> tags = new ArrayList<String>();
        for (GeofenceHandler handler : handlers) {
            tags.add(handler.getTag());
        }
        // The callback runs later, and store gets the location captured here, not a newer one.
        UbeeRequests.getInstance(context).requestGeofences(location, tags, new ResponseListener<GeofenceServerModel>() {
            @Override
            public void onSuccess(GeofenceServerModel model) {
                // This runs outside the try block of onLocation, so it needs its own catch.
                try {
                    store(model, location);
                } catch (Throwable t) {
                    CriticalErrorManager.notifyErrorType(TAG, t, Module.GEOFENCING);
                }
            }

            @Override
            public void onError(RequestException error) {
                // A failed request is only logged, and only when Config.adsDebug is set. Nothing
                // is rescheduled here, so the next fetch must come from another trigger.
                if (Config.adsDebug) {
                    Log.w(TAG, "Geofences request has failed: " + RequestException.getFormattedMessage(error));
                }
            }
        });
    }

    private void store(GeofenceServerModel model, AdTargeting location) {
        // Old registrations and alarms are removed, and the table is emptied, before the new set
        // goes in. Nothing from the previous fetch survives the replacement.
        unregister();
        database.clearGeofences();
        ArrayList<SimpleGeofence> geofences = model.getGeofences();
        database.insertGeofences(geofences);
        long now = System.currentTimeMillis();
        // An empty answer leaves nothing registered and no expiration or polling alarm, though a
        // sleep alarm may still be set below.
        if (!geofences.isEmpty()) {
            List<Geofence> watched = new ArrayList<Geofence>();
            // The expiration alarm uses the earliest expirationDate of all the geofences; for
            // example, 5000 and 3000 give 3000. Starting from Long.MAX_VALUE means the first value
            // always wins.
            long expiration = Long.MAX_VALUE;
            for (SimpleGeofence geofence : geofences) {
                watched.add(geofence.toGeofence());
                expiration = Math.min(expiration, geofence.expirationDate);
            }
            // INITIAL_TRIGGER_ENTER makes Play Services report an enter at once for any geofence
            // the device is already inside when it is added.
            LocationServices.getGeofencingClient(context).addGeofences(new GeofencingRequest.Builder()
                    .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER).addGeofences(watched).build(),
                    GeofenceAlarms.getGeofenceIntent(context));
            GeofenceAlarms.scheduleExpiration(context, expiration);
            // The location that led to this fetch decides whether the in-rate or the out-rate
            // applies.
            schedulePolling(geofences, location);
        }
        // The alarm time is the clock reading taken before the database writes plus sleepDuration;
        // for example, now 1000 and sleepDuration 60000 set it for 61000. A value of zero or less
        // sets no sleep alarm.
        if (model.sleepDuration > 0) {
            GeofenceAlarms.scheduleSleep(context, now + model.sleepDuration, null);
        }
        if (Config.adsDebug) {
            Log.i(TAG, "Geofences registered: " + geofences);
        }
    }

    private void deliverEvent(int transition, List<String> ids, AdTargeting location) {
        ArrayList<SimpleGeofence> geofences = new ArrayList<SimpleGeofence>();
        boolean leftMacro = false;
        // Ids no longer in the database, for instance because a newer fetch replaced the table,
        // are skipped.
        for (String id : ids) {
            SimpleGeofence geofence = database.getGeofence(id);
            if (geofence != null) {
                geofences.add(geofence);
                // Only an exit from a geofence of type 2 counts. An enter or dwell on it does not,
                // and neither does an exit from any other type.
                leftMacro |= geofence.type == 2 && transition == Geofence.GEOFENCE_TRANSITION_EXIT;
            }
        }
        // Handlers are called only when at least one triggering geofence is still stored.
        if (!geofences.isEmpty()) {
            for (GeofenceHandler handler : handlers) {
                handler.onGeofencesLoaded(transition, geofences, location);
            }
        }
        // Leaving the macro geofence means leaving the area fetched: fetch the new one
        if (leftMacro) {
            // fetch returns early if the event's location has no coordinates, so the refresh is
            // skipped in that case.
            fetch(location);
        }
    }

    private void poll(AdTargeting location) {
        ArrayList<SimpleGeofence> stored = database.getAllGeofences();
        // A missing table or location ends the poll without rescheduling, so polling stops until a
        // later store schedules it again.
        if (stored == null || location == null || !location.hasLocation()) {
            return;
        }
        // Handlers hear only of geofences whose circle contains the device. All types count here,
        // unlike in schedulePolling.
        ArrayList<SimpleGeofence> active = inside(stored, location);
        if (!active.isEmpty()) {
            for (GeofenceHandler handler : handlers) {
                handler.onGeofencesSynced(active, location);
            }
        }
        // The full stored list is passed, not just the active geofences, so the out-rates still
        // apply when the device is in no micro geofence.
        schedulePolling(stored, location);
    }

    /**
     * The next poll: at the in-rate of the micro geofences the device is in, otherwise at the
     * out-rate of the stored ones (the shortest one given; none when no rate is given).
     */
    private void schedulePolling(List<SimpleGeofence> geofences, AdTargeting location) {
        ArrayList<SimpleGeofence> active = new ArrayList<SimpleGeofence>();
        // Without coordinates no geofence is active, so the out-rates apply.
        if (location != null && location.hasLocation()) {
            for (SimpleGeofence geofence : inside(geofences, location)) {
                if (geofence.type == 1) {
                    active.add(geofence);
                }
            }
        }
        long rate = Long.MAX_VALUE;
        // Worked example: inside one type 1 geofence with inPollRate 30000, the next poll is 30000
        // from now. Inside none, outPollRates of 0, 120000 and 60000 give 60000, because rates of
        // zero or less are ignored.
        for (SimpleGeofence geofence : active.isEmpty() ? geofences : active) {
            long pollRate = active.isEmpty() ? geofence.outPollRate : geofence.inPollRate;
            if (pollRate > 0) {
                rate = Math.min(rate, pollRate);
            }
        }
        // When every applicable rate is zero or less, no alarm is set and polling stops.
        if (rate != Long.MAX_VALUE) {
            GeofenceAlarms.schedulePolling(context, System.currentTimeMillis() + rate);
        }
    }

    /**
     * Location.distanceBetween writes the distance in meters into distance[0], and the array is
     * reused for each geofence. A device exactly on the boundary counts as inside.
     */
    private static ArrayList<SimpleGeofence> inside(List<SimpleGeofence> geofences, AdTargeting location) {
        ArrayList<SimpleGeofence> result = new ArrayList<SimpleGeofence>();
        float[] distance = new float[1];
        for (SimpleGeofence geofence : geofences) {
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), geofence.latitude, geofence.longitude, distance);
            if (distance[0] <= geofence.radius) {
                result.add(geofence);
            }
        }
        return result;
    }

    private void unregister() {
        // Removal goes by the shared geofence PendingIntent, so every geofence registered through
        // it is removed. All three alarm kinds are cancelled as well.
        LocationServices.getGeofencingClient(context).removeGeofences(GeofenceAlarms.getGeofenceIntent(context));
        GeofenceAlarms.cancelExpiration(context);
        GeofenceAlarms.cancelSleep(context);
        GeofenceAlarms.cancelPolling(context);
    }
}
