/*
 * Builds prefixed log tags and writes debug and error lines only when DebugFlags allows them.
 */
package in.ubee.private_;

import android.util.Log;

/**
 * Log tags and the SDK's debug logging.
 */
public final class LogHelper {

    private static final String PREFIX = "Ubee.";

    private LogHelper() {
    }

    public static String tagFor(Class clazz) {
        // For example, tagFor(LogHelper.class) gives "Ubee.LogHelper".
        return withPrefix(clazz.getSimpleName());
    }

    public static String tagFor(String name) {
        return withPrefix(name);
    }

    public static String withPrefix(String name) {
        return PREFIX + name;
    }

    public static void debug(String tag, String message) {
        if (DebugFlags.isDebug()) {
            Log.d(tag, message);
        }
    }

    public static void logCriticalError(String tag, Throwable t) {
        if (DebugFlags.isErrorLogEnabled()) {
            // The logged message is the exception's class name plus its message, followed by the
            // stack trace.
            Log.e(tag, RequestException.getFormattedMessage(t), t);
        }
    }
}
