/*
 * Stand-in for play-services-location's GeofencingEvent (not served by Maven Central): reads a geofence transition
 * out of the intent that GeofencingClient sends.
 */
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {

    static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    static final String EXTRA_IDS = "com.google.android.location.intent.extra.geofence_list";
    static final String EXTRA_LOCATION = "com.google.android.location.intent.extra.triggering_location";

    private final int transition;
    private final List<Geofence> geofences;
    private final Location location;

    private GeofencingEvent(int transition, List<Geofence> geofences, Location location) {
        this.transition = transition;
        this.geofences = geofences;
        this.location = location;
    }

    /** @return the event the intent carries, or null when it carries none */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_TRANSITION)) {
            return null;
        }
        List<Geofence> geofences = new ArrayList<>();
        ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_IDS);
        if (ids != null) {
            for (final String id : ids) {
                // Each triggering geofence carries only its request id, unlike the library, which
                // restores the whole geofence.
                geofences.add(() -> id);
            }
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1), geofences, intent.getParcelableExtra(EXTRA_LOCATION));
    }

    public boolean hasError() {
        return transition == -1;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return geofences;
    }

    public Location getTriggeringLocation() {
        return location;
    }
}
