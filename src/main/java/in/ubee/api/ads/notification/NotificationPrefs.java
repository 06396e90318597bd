/*
 * Reads and writes notification settings and state in one private SharedPreferences file. Values
 * are read again on every call rather than cached, so a change reaches the next notification.
 * Writes use apply(), which updates memory at once and writes to disk in the background.
 */
package in.ubee.api.ads.notification;

import android.content.Context;
import android.content.SharedPreferences;

final class NotificationPrefs {

    static int getResourceId(Context context) {
        // Falls back to the default app icon when no icon was stored.
        return getPrefs(context).getInt("in.ubee.api.notification.resource_id", NotificationAdRequest.DEFAULT_NOTIFICATION_ICON);
    }

    static void setResourceId(Context context, int resourceId) {
        getPrefs(context).edit().putInt("in.ubee.api.notification.resource_id", resourceId).apply();
    }

    static void setLastReceivedTimestamp(Context context, long timestamp) {
        getPrefs(context).edit().putLong("in.ubee.api.notification.last_received_timestamp", timestamp).apply();
    }

    static void setNotificationEnabled(Context context, boolean enabled) {
        getPrefs(context).edit().putBoolean("notification_enabled", enabled).apply();
    }

    static boolean isNotificationEnabled(Context context) {
        // Defaults to false, so notifications stay off until setEnabled(true) succeeds.
        return getPrefs(context).getBoolean("notification_enabled", false);
    }

    static void setSoundEnabled(Context context, boolean enabled) {
        getPrefs(context).edit().putBoolean("in.ubee.api.notification.sound_enabled", enabled).apply();
    }

    static void setVibrationEnabled(Context context, boolean enabled) {
        getPrefs(context).edit().putBoolean("in.ubee.api.notification.vibration_enabled", enabled).apply();
    }

    static boolean isSoundEnabled(Context context) {
        // Defaults to false, unlike the true default in NotificationAdRequest, so sound plays only
        // after applySettings stored it.
        return getPrefs(context).getBoolean("in.ubee.api.notification.sound_enabled", false);
    }

    static boolean isVibrationEnabled(Context context) {
        // Same false default as sound: no vibration until applySettings stored it.
        return getPrefs(context).getBoolean("in.ubee.api.notification.vibration_enabled", false);
    }

    private static SharedPreferences getPrefs(Context context) {
        // The file name keeps these keys apart from other preferences; MODE_PRIVATE limits access
        // to this app.
        return context.getSharedPreferences("in.ubee.api.notification.NotificationConfig", Context.MODE_PRIVATE);
    }
}
