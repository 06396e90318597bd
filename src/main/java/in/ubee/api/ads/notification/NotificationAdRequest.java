/*
 * Holds the caller's choices for how notification ads look and sound. Sound and vibration start
 * enabled, and the icon starts as the platform's default app icon.
 * NotificationAdManager.applySettings copies these values into NotificationPrefs, which is where
 * the notification code reads them.
 */
package in.ubee.api.ads.notification;

public class NotificationAdRequest {

    /**
     * Also the fallback icon that NotificationPrefs returns when no icon was stored.
     */
    static final int DEFAULT_NOTIFICATION_ICON = android.R.drawable.sym_def_app_icon;

    private boolean mSoundEnabled = true;
    private boolean mVibrationEnabled = true;
    private int mNotificationIconResourceId = DEFAULT_NOTIFICATION_ICON;

    public int getNotificationIconResourceId() {
        return mNotificationIconResourceId;
    }

    public boolean isSoundEnabled() {
        return mSoundEnabled;
    }

    public boolean isVibrationEnabled() {
        return mVibrationEnabled;
    }

    public void setNotificationIconResourceId(int notificationIconResourceId) {
        mNotificationIconResourceId = notificationIconResourceId;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        mSoundEnabled = soundEnabled;
    }

    public void setVibrationEnabled(boolean vibrationEnabled) {
        mVibrationEnabled = vibrationEnabled;
    }
}
