/*
 * Singleton that turns geofence events into throttled notification ad requests and shows the
 * result as a system notification. setEnabled stores an on/off flag and adds or removes this
 * manager as a geofence handler. The geofence callbacks then call requestNotification, which asks
 * the throttle RateLimiter before running a NotificationAdLoader. On delivery, showAd records the
 * time and posts a notification whose tap broadcasts to AdReceiver, with the ad under the same
 * extra key that handleClick reads. Icon, sound and vibration come from NotificationPrefs, which
 * applySettings fills from a NotificationAdRequest.
 */
package in.ubee.api.ads.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.location.Geofence;

import in.ubee.api.Config;
import in.ubee.api.Module;
import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdReceiver;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.core.AdClickTarget;
import in.ubee.api.ads.core.AdRequestParams;
import in.ubee.api.ads.core.InterstitialAdHolder;
import in.ubee.api.ads.geofencing.GeofenceHandler;
import in.ubee.api.ads.geofencing.GeofenceTasks;
import in.ubee.api.ads.geofencing.SimpleGeofence;
import in.ubee.api.models.AdTargeting;
import in.ubee.api.models.NotificationAdData;
import in.ubee.api.ui.views.AdWebView;
import in.ubee.private_.AdVisualizer;
import in.ubee.private_.BackgroundExecutor;
import in.ubee.private_.CriticalErrorManager;
import in.ubee.private_.SdkLogger;
import in.ubee.private_.LogEntryDatabase;
import in.ubee.private_.LogHelper;
import in.ubee.private_.RateLimiter;

import java.util.ArrayList;

public final class NotificationAdManager implements GeofenceHandler {

    static final String TAG = LogHelper.tagFor(NotificationAdManager.class);

    /**
     * Holds the application context, so the long-lived singleton never keeps an activity alive.
     */
    final Context context;

    private static NotificationAdManager instance;

    /**
     * synchronized so that concurrent first calls create a single instance; only the first
     * caller's context is used, and later contexts are ignored.
     */
    public static synchronized NotificationAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationAdManager(context);
        }

        return instance;
    }

    /**
     * Reads the ad from the tapped notification's intent and starts the click handling on its
     * first curl key. A missing extra gives a null ad, which fails here; that failure and any
     * other are reported, not rethrown.
     */
    public static void handleClick(Context context, Intent intent) {
        SdkLogger.info("Notification clicked");

        try {
            NotificationAdData ad = (NotificationAdData) intent.getSerializableExtra("NOTIFICATION_EXTRA_NOTIFICATION_AD");

            AdClickTarget target = AdClickTarget.fromAd(ad, ad.getFirstCurlKey());

            AdActivity.startActivityToManageAdClick(context, ad, target);
        } catch (Throwable e) {
            CriticalErrorManager.notifyErrorUpload(TAG, e, Module.ADS, true);
        }
    }

    /**
     * Package-visible and not final because setEnabled swaps in a new limiter on each enable.
     */
    RateLimiter throttle;

    private NotificationAdManager(Context context) {
        this.context = context.getApplicationContext();

        // Uses the same window value that setEnabled uses when it resets the limiter.
        throttle = new RateLimiter(60000L);
    }

    @Override
    public String getTag() {
        return "push_notification";
    }

    /**
     * Only stores the values; postNotification reads them again each time, so they apply from the
     * next notification on.
     */
    public static void applySettings(Context context, NotificationAdRequest request) {
        NotificationPrefs.setResourceId(context, request.getNotificationIconResourceId());
        NotificationPrefs.setSoundEnabled(context, request.isSoundEnabled());
        NotificationPrefs.setVibrationEnabled(context, request.isVibrationEnabled());
    }

    /**
     * Runs on a background executor, so the change is not in effect when this returns. Nothing
     * happens when the requested state equals the stored one, so repeated calls with the same
     * value are no-ops.
     */
    public static void setEnabled(final Context context, final boolean enabled) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isEnabled = NotificationPrefs.isNotificationEnabled(context);

                    boolean changed = isEnabled != enabled;

                    if (changed) {
                        NotificationAdManager manager = NotificationAdManager.getInstance(context);

                        if (enabled) {

                            // If geofencing isn't available, the stored flag stays false and no
                            // handler is registered.
                            if (GeofenceTasks.isAvailable(context)) {
                                SdkLogger.info("Enabling Notifications");

                                // A new limiter on enable means earlier runs recorded by the old
                                // one no longer delay the first request.
                                manager.throttle = new RateLimiter(60000L);
                                GeofenceTasks.addGeofence(context, manager);
                                // The flag is set only after the handler is added, so the
                                // callbacks do not see enabled without a registration.
                                NotificationPrefs.setNotificationEnabled(context, true);
                            } else {
                                SdkLogger.info("Notifications could not be enabled. Check your log for missing dependencies");
                            }
                        } else {
                            SdkLogger.info("Disabling notifications");
                            if (Config.adsDebug) {
                                Log.i(TAG, "Notification Ads Disabled");
                            }
                            GeofenceTasks.removeGeofence(context, manager);

                            NotificationPrefs.setNotificationEnabled(context, false);
                        }

                        // Runs after either change so the geofencing tasks pick up the updated
                        // handler set.
                        GeofenceTasks.start(context);
                    }
                } catch (Throwable e) {
                    CriticalErrorManager.notifyErrorType(TAG, e, Module.ADS);
                }
            }
        });
    }

    /**
     * The timestamp is written before posting, so it is recorded even when postNotification
     * returns early.
     */
    private void showAd(NotificationAdData ad, Bitmap bitmap) {
        try {
            NotificationPrefs.setLastReceivedTimestamp(context, System.currentTimeMillis());

            postNotification(ad, bitmap);
        } catch (Throwable e) {
            CriticalErrorManager.notifyErrorUpload(TAG, e, Module.ADS, true);

        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void postNotification(NotificationAdData ad, Bitmap bitmap) {
        // Checked again at delivery, because notifications may have been disabled while the ad was
        // loading.
        if (!NotificationPrefs.isNotificationEnabled(context)) {
            return;
        }

        // Below Honeycomb nothing is posted, shown or logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Intent intent = new Intent(context, AdReceiver.class);
            intent.setAction("in.ubee.api.NOTIFICATION_CLICKED");
            // This key must match the one handleClick reads.
            intent.putExtra("NOTIFICATION_EXTRA_NOTIFICATION_AD", ad);

            // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for this
            // intent, so a tap carries the latest ad.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

            builder.setAutoCancel(true);
            builder.setContentIntent(pendingIntent);
            builder.setContentTitle(ad.getTitle());
            builder.setSmallIcon(NotificationPrefs.getResourceId(context));
            builder.setContentText(ad.getText());

            if (bitmap != null) {
                builder.setLargeIcon(bitmap);
            }

            // Constructing the style with the builder attaches it, so build() includes the
            // expanded text without a separate setStyle call.
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);
            bigTextStyle.bigText(ad.getText());

            Notification notification = builder.build();

            // The defaults are OR-ed into the built notification, adding sound or vibration
            // without clearing the other bits.
            if (NotificationPrefs.isSoundEnabled(context)) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }

            if (NotificationPrefs.isVibrationEnabled(context)) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id makes each new ad replace the previous notification instead of
            // stacking.
            notificationManager.notify(8233, notification);

            // The view is counted only after the notification has been handed to the system.
            new AdVisualizer(ad).registerVisualization(context);

            if (Config.adsDebug) {
                Log.i(TAG, "Notification ad shown.");
            }
        }
    }

    public static boolean isEnabled(Context context) {
        return NotificationPrefs.isNotificationEnabled(context);
    }

    /**
     * Every outcome calls markRun, whether the request fails, succeeds or throws, so each attempt
     * counts toward the throttle; when tryAcquire refuses, nothing is requested.
     */
    private void requestNotification() {
        try {

            if (Config.verbose) {
                LogEntryDatabase.addEntry(context, "Requesting notification");
            }

            if (throttle.tryAcquire()) {
                SdkLogger.info("Requesting notification");

                AdRequestParams params = new AdRequestParams(AdType.NOTIFICATION, AdRequest.defaultRequest(context), 10);

                InterstitialAdHolder.invokeAdAction(new NotificationAdLoader(context, params) {
                    @Override
                    public void onFailure(AdError error) {
                        SdkLogger.info("Notification request has failed with error: " + error);

                        if (Config.verbose) {
                            LogEntryDatabase.addEntry(context, "Notification request failed: " + error);
                        }
                        throttle.markRun();
                    }

                    @Override
                    public void onAdReady(NotificationAdData ad, Bitmap bitmap, AdWebView view) {

                        SdkLogger.info("NotificationAd received");

                        showAd(ad, bitmap);
                        throttle.markRun();


                        if (Config.verbose) {
                            LogEntryDatabase.addEntry(context, "Notification request received: " + ad.getTitle());
                        }
                    }
                });
            }
        } catch (Throwable e) {
            CriticalErrorManager.notifyErrorUpload(TAG, e, Module.ADS, true);
            throttle.markRun();
        }
    }

    @Override
    public void onGeofencesLoaded(int transition, ArrayList<SimpleGeofence> activeGeofences, AdTargeting targeting) {
        // The stored flag is read on every event, so disabling takes effect even while geofence
        // callbacks still arrive.
        if (isEnabled(context)) {
            for (SimpleGeofence geofence : activeGeofences) {
                // Only an enter transition on a type 1 geofence with category "push" triggers a request.
                // The break keeps it to one request per event.
                if (transition == Geofence.GEOFENCE_TRANSITION_ENTER
                        && geofence.type == 1
                        && geofence.category.equals("push")) {

                    if (Config.adsDebug) {
                        Log.i(TAG, "Micro geofence entered: requesting notification...");
                    }

                    requestNotification();
                    break;
                }
            }
        }
    }

    @Override
    public void onGeofencesSynced(ArrayList<SimpleGeofence> activeGeofences, AdTargeting targeting) {
        // Same enabled check as for transitions.
        if (isEnabled(context)) {
            for (SimpleGeofence geofence : activeGeofences) {
                // Any "push" geofence triggers here, regardless of type or transition (a macro
                // geofence has no category). The break keeps it to one request per sync.
                if ("push".equals(geofence.category)) {
                    if (Config.adsDebug) {
                        Log.i(TAG, "Geofence polling event triggered: requesting notification...");
                    }

                    requestNotification();
                    break;
                }
            }
        }
    }
}
