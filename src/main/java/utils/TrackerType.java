/*
 * Single-value key type that CustomApplication.getTracker uses to cache one analytics Tracker.
 */
package utils;

public enum TrackerType {
    GLOBAL_TRACKER
}
