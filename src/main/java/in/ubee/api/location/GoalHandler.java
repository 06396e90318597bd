/*
 * Callback with a single method, given the goal Location that the user has reached.
 */
package in.ubee.api.location;

import in.ubee.api.models.Location;

/**
 * Told when the user comes within reach of a goal location.
 */
public interface GoalHandler {
    void onGoalReached(Location goal);
}
