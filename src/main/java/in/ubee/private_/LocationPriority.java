/*
 * Ranks location demands by declaration order, with FINE the most demanding, so reordering the
 * constants changes what merge returns.
 */
package in.ubee.private_;

/**
 * How closely a listener needs the location followed, most demanding first. The location service
 * runs at the most demanding priority among its active listeners.
 */
public enum LocationPriority {
    FINE,
    SMART_TRACKING,
    CROWD_SOURCING,
    COARSE;

    /**
     * The more demanding of the two; either may be null.
     */
    public static LocationPriority merge(LocationPriority a, LocationPriority b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        // The lower ordinal wins. For example, merge(COARSE, FINE) compares 3 with 0 and returns
        // FINE, and two equal values return a.
        return a.ordinal() <= b.ordinal() ? a : b;
    }
}
