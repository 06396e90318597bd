/*
 * Stand-in for play-services-location's GeofencingClient (not served by Maven Central). It does the work itself:
 * it keeps the geofences added, follows the device's location from the platform LocationManager (any provider),
 * and when the device enters or leaves a geofence whose transitions ask for it, it sends that geofence's
 * PendingIntent with the transition, the geofence ids and the location (read back by GeofencingEvent).
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class GeofencingClient {

    private static GeofencingClient instance;

    private final Context context;
    private final List<Watched> watched = new ArrayList<>();
    private boolean listening;

    /** A geofence added, with where to report it and whether the device is inside. */
    private static final class Watched {
        final Geofence.Circle geofence;
        final PendingIntent intent;
        final int initialTrigger;
        final long expiresAt;
        Boolean inside;

        Watched(Geofence.Circle geofence, PendingIntent intent, int initialTrigger) {
            this.geofence = geofence;
            this.intent = intent;
            this.initialTrigger = initialTrigger;
            this.expiresAt = geofence.expirationDuration < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + geofence.expirationDuration;
        }
    }

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            check(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private GeofencingClient(Context context) {
        this.context = context;
    }

    static synchronized GeofencingClient get(Context context) {
        if (instance == null) {
            instance = new GeofencingClient(context);
        }
        return instance;
    }

    @SuppressLint("MissingPermission")
    public synchronized void addGeofences(GeofencingRequest request, PendingIntent intent) {
        for (Geofence geofence : request.getGeofences()) {
            removeId(geofence.getRequestId());
            watched.add(new Watched((Geofence.Circle) geofence, intent, request.getInitialTrigger()));
        }
        if (!listening) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getAllProviders()) {
                manager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
            }
            listening = true;
        }
    }

    public synchronized void removeGeofences(PendingIntent intent) {
        for (Iterator<Watched> it = watched.iterator(); it.hasNext(); ) {
            if (it.next().intent.equals(intent)) {
                it.remove();
            }
        }
    }

    public synchronized void removeGeofences(List<String> ids) {
        for (String id : ids) {
            removeId(id);
        }
    }

    private void removeId(String id) {
        for (Iterator<Watched> it = watched.iterator(); it.hasNext(); ) {
            if (it.next().geofence.requestId.equals(id)) {
                it.remove();
            }
        }
    }

    private synchronized void check(Location location) {
        long now = System.currentTimeMillis();
        float[] distance = new float[1];
        for (Iterator<Watched> it = watched.iterator(); it.hasNext(); ) {
            Watched w = it.next();
            if (now >= w.expiresAt) {
                it.remove();
                continue;
            }
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), w.geofence.latitude, w.geofence.longitude, distance);
            boolean inside = distance[0] <= w.geofence.radius;
            int transition = 0;
            // Only enter and exit are ever sent: DWELL in the transition types or initial trigger
            // never fires here, unlike the library, which reports it once the loitering delay has
            // passed.
            if (w.inside == null) {
                if (inside && (w.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) {
                    transition = Geofence.GEOFENCE_TRANSITION_ENTER;
                } else if (!inside && (w.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_EXIT) != 0) {
                    transition = Geofence.GEOFENCE_TRANSITION_EXIT;
                }
            } else if (inside != w.inside) {
                transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            }
            w.inside = inside;
            if (transition != 0 && (w.geofence.transitionTypes & transition) != 0 && !send(w, transition, location)) {
                it.remove();
            }
        }
    }

    /** @return false when the PendingIntent was cancelled, so the geofence is no longer watched */
    private boolean send(Watched w, int transition, Location location) {
        ArrayList<String> ids = new ArrayList<>();
        ids.add(w.geofence.requestId);
        Intent fillIn = new Intent();
        fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
        fillIn.putStringArrayListExtra(GeofencingEvent.EXTRA_IDS, ids);
        fillIn.putExtra(GeofencingEvent.EXTRA_LOCATION, location);
        try {
            w.intent.send(context, 0, fillIn);
            return true;
        } catch (PendingIntent.CanceledException e) {
            return false;
        }
    }
}
