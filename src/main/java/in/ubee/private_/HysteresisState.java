package in.ubee.private_;

/**
 * Decides which thresholds HysteresisTracker uses to close the current run.
 */
public enum HysteresisState {
    /** Hysteresis is in the positive filtration/accumulation mode */
    POSITIVE,
    /** Hysteresis is in neutral mode */
    NEUTRAL,
    /** Hysteresis is in the negative filtration/accumulation mode */
    NEGATIVE,
}
