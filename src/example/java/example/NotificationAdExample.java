/*
 * The SDK example's notification ads, as an app turns them on: Ubee.setNotificationAdRequest and
 * Ubee.setNotificationAdEnabled, after which the SDK fetches the geofences around the device, stores them and
 * registers them with Play Services (the stand-in watches the platform location). The device is then moved into a
 * "push" geofence as the platform would (a location fix through Robolectric's LocationManager), the SDK posts its
 * notification ad, and tapping it runs the ad's click flow up to the ad's screen, written to target/example/.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import guilhermecosta.br.quizconcursopmmg2015.R;
import in.ubee.api.Ubee;
import in.ubee.api.ads.geofencing.GeofenceTasks;
import in.ubee.api.ads.notification.NotificationAdRequest;

final class NotificationAdExample {

    private NotificationAdExample() {
    }

    static void run(SdkExample s) throws Exception {
        Application app = s.app.getApplication();
        // this device has Google Play services (Robolectric has none the SDK could ask)
        Field available = GeofenceTasks.class.getDeclaredField("cachedAvailability");
        available.setAccessible(true);
        available.set(null, Boolean.TRUE);

        NotificationAdRequest request = new NotificationAdRequest();
        request.setNotificationIconResourceId(R.drawable.ic_icon);
        Ubee.setNotificationAdRequest(app, request);
        s.app.print("Ubee.setNotificationAdRequest: icon ic_icon, sound " + request.isSoundEnabled()
                + ", vibration " + request.isVibrationEnabled());
        s.app.print("Ubee.isNotificationAdEnabled -> " + Ubee.isNotificationAdEnabled(app));
        Ubee.setNotificationAdEnabled(app, true);
        s.app.print("Ubee.setNotificationAdEnabled(true)");

        // the geofences fetched around the device are stored and registered, and their alarms set (the SDK's only
        // alarms): the expiration, the sleep until the next fetch and the next poll
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        await(app, () -> !alarms.getScheduledAlarms().isEmpty());
        s.app.print("Ubee.isNotificationAdEnabled -> " + Ubee.isNotificationAdEnabled(app));
        StringBuilder set = new StringBuilder();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            set.append(set.length() == 0 ? "" : ", ").append(Math.round((alarm.getTriggerAtMs() - System.currentTimeMillis()) / 60000.0)).append(" min");
        }
        s.app.print("geofences fetched, stored and registered; alarms set in " + set);

        // the device comes into the shopping's push geofence: its fixes keep coming until the ad shows
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-19.9245);
        here.setLongitude(-43.9352);
        gps.setLocationEnabled(true);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        s.app.print("device at " + here.getLatitude() + ", " + here.getLongitude() + " (GPS)");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(app, () -> {
            here.setTime(System.currentTimeMillis());
            gps.simulateLocation(here);
            return shadowOf(notifications).getNotification(8233) != null;
        });
        Notification shown = shadowOf(notifications).getNotification(8233);
        s.app.print("notification 8233: \"" + shadowOf(shown).getContentTitle() + "\" / \"" + shadowOf(shown).getContentText() + "\"");

        shown.contentIntent.send();
        s.app.print("notification tapped");
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<Activity> click = AdsSteps.launchStarted(s, app);
        ActivityController<Activity> ad = AdsSteps.launchStarted(s, click.get());
        Fragment screen = ad.get().getFragmentManager().getFragments().get(0);
        WebView page = (WebView) ((ViewGroup) screen.getView()).getChildAt(0);
        s.app.print(screen.getClass().getSimpleName() + " shows the ad's page: "
                + shadowOf(page).getLastLoadDataWithBaseURL().data.replaceAll("<[^>]+>", " ").replaceAll(" +", " ").trim());
        AdsSteps.shot(s, "notification", ad.get());
        ad.pause().stop().destroy();
        click.pause().stop().destroy();
    }

    /** Lets time pass on the device, handing the location service its intents, until the condition holds. */
    private static void await(Application app, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("no answer in 30 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            LocationExample.runStartedServices(app);
            Thread.sleep(20);
        }
    }
}
