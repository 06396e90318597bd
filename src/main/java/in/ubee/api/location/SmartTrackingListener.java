/*
 * A SMART_TRACKING location provider that keeps goal locations and their handlers in two lists
 * aligned by index. Each indoor location is checked against every goal. A goal in the same retail
 * within 100 meters fires its handler once and is then dropped. getExtras hands the goals to the
 * service as a JSON bundle. When the last handler is removed, the listener unregisters itself from
 * LocationDispatcher.
 */
package in.ubee.api.location;

import android.content.Context;
import android.os.Bundle;

import in.ubee.api.models.AdTargeting;
import in.ubee.api.models.Location;
import in.ubee.api.models.LocationSnapshot;
import in.ubee.private_.LocationDispatcher;
import in.ubee.private_.LocationPriority;

import java.util.ArrayList;
import java.util.List;

public class SmartTrackingListener implements LocationProvider {

    /**
     * locations.get(i) is the goal for goalHandlers.get(i), so both lists must change together.
     */
    private final List locations;
    private final List goalHandlers;
    private final Context context;

    public SmartTrackingListener(final Context context) {
        this.locations = new ArrayList();
        this.goalHandlers = new ArrayList();
        this.context = context;
    }

    /**
     * Removes every entry whose handler equals the one given. The index steps back after each
     * removal so the shifted entry is checked too: handlers [A, A, B] without A leave [B].
     */
    public void removeHandler(GoalHandler handler) {
        for (int i = 0; i < this.goalHandlers.size(); i++) {
            if (((GoalHandler) this.goalHandlers.get(i)).equals(handler)) {
                this.locations.remove(i);
                this.goalHandlers.remove(i);
                i--;
            }
        }

        // Also runs when the list was already empty before the call.
        if (this.goalHandlers.size() == 0) {
            LocationDispatcher.getInstance(context).removeListener(this);
        }
    }

    @Override
    public void onLocationData(AdTargeting location, LocationSnapshot errorMetadata) {
        // Non-indoor locations never reach any goal.
        if (location.isIndoor()) {
            Location backendLoc = new Location(location);
            for (int i = 0; i < locations.size(); i++) {
                Location purchaseGoal = ((Location) locations.get(i));
                // A goal is reached inside the same retail within 100 meters
                if (backendLoc.getRetailId().equals(purchaseGoal.getRetailId()) && backendLoc.distanceTo(purchaseGoal) < 100d) {
                    GoalHandler handler = (GoalHandler) goalHandlers.get(i);
                    handler.onGoalReached(purchaseGoal);
                    // The handler is removed after it fires, so each goal is reported once. Restarting
                    // the scan checks the goals that the removal shifted down.
                    removeHandler(handler);
                    i = -1;
                }
            }
        }
    }

    @Override
    public LocationPriority getProviderType() {
        return LocationPriority.SMART_TRACKING;
    }

    @Override
    public Bundle getExtras() {
        return LocationIntents.toGoalsBundle(locations);
    }

}
