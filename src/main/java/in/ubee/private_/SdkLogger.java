package in.ubee.private_;

import android.util.Log;

import in.ubee.api.Config;

/**
 * Helper logging class.
 *
 */
public final class SdkLogger {

    /**
     * Logs debug messages to the Logcat.
     *
     * @param message the message to display
     */
    public static void debug(String message) {
        // All methods here log under the tag "AdsSdk", and only while Config.isEnabled() is true.
        if (Config.isEnabled()) {
            Log.d("AdsSdk", message);
        }
    }

    /**
     * Logs warning messages with exception to the Logcat.
     *
     * @param message the message to display
     * @param t       the exception to display
     */
    public static void warnWithException(String message, Throwable t) {
        if (Config.isEnabled()) {
            // Only the formatted message of t is appended, so no stack trace reaches Logcat.
            Log.w("AdsSdk", message + ". " + RequestException.getFormattedMessage(t));
        }
    }

    /**
     * Logs information messages to the Logcat.
     *
     * @param message the message to display
     */
    public static void info(String message) {
        if (Config.isEnabled()) {
            Log.i("AdsSdk", message);
        }
    }

    /**
     * Logs warning messages to the Logcat.
     *
     * @param message the message to display
     */
    public static void warn(String message) {
        if (Config.isEnabled()) {
            Log.w("AdsSdk", message);
        }
    }

    /**
     * Logs error messages to the Logcat.
     *
     * @param message the message to display
     */
    public static void error(String message) {
        if (Config.isEnabled()) {
            Log.e("AdsSdk", message);
        }
    }

}
