/*
 * Holds one process-wide flag; volatile makes a write visible to every thread.
 */
package in.ubee.private_;

/**
 * Tracing switch, set by Config for the build type.
 */
public final class TraceFlags {

    private static volatile boolean enabled;

    private TraceFlags() {
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }
}
