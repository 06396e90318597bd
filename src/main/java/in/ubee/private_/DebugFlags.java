/*
 * Process-wide logging switches held in volatile static fields, so a value set on one thread is
 * seen on all others without locking.
 */
package in.ubee.private_;

/**
 * Logging switches, set by Config for the build type.
 */
public final class DebugFlags {

    private static volatile boolean logEnabled;
    private static volatile boolean debugEnabled;
    private static volatile boolean verboseEnabled;

    private DebugFlags() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void setVerboseEnabled(boolean enabled) {
        verboseEnabled = enabled;
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    /**
     * isEnabled, isLoggingEnabled, isWarningLogEnabled and isErrorLogEnabled all read the one log
     * switch; only isDebug reads the debug switch.
     */
    public static boolean isEnabled() {
        return logEnabled;
    }

    public static boolean isLoggingEnabled() {
        return logEnabled;
    }

    public static boolean isWarningLogEnabled() {
        return logEnabled;
    }

    public static boolean isErrorLogEnabled() {
        return logEnabled;
    }
}
