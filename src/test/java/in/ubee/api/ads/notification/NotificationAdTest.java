/*
 * Checks that reaching a push geofence makes the SDK post a notification ad. The Wi-Fi scan hears
 * an access point the service does not know, so the position comes from a shadowed GPS provider,
 * fed afresh on every turn of the rule's await. The test first waits until both geofence alarms
 * are scheduled away from the places and checks the poll interval. It then moves the position
 * inside the geofence and waits for exactly one notification. alarmIn reads the alarm manager
 * shadow's schedule to turn an alarm into minutes from now.
 */
package in.ubee.api.ads.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;

import in.ubee.api.Ubee;
import in.ubee.api.ads.AdsTestSupport;
import in.ubee.api.ads.geofencing.GeofenceAlarms;
import in.ubee.api.location.LocationTestRule;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = {AdsTestSupport.RenderingWebView.class, AdsTestSupport.PlayServicesPresent.class})
public class NotificationAdTest {

    @Rule
    public final LocationTestRule device = new LocationTestRule();

    @Test
    public void enteringAPushGeofenceShowsANotificationAd() throws Exception {
        // a kilometre from the places, on Wi-Fi the location service does not know: the device's own location tells
        device.hear(new Object[] {"00:99:00:00:00:01", -60});
        device.init();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-19.9330);
        here.setLongitude(-43.9400);
        ShadowLocationManager gps = shadowOf((LocationManager) device.app.getSystemService(Context.LOCATION_SERVICE));
        // Location stays switched on for the whole test; only the coordinates of the reused
        // Location object change.
        gps.setLocationEnabled(true);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        Ubee.setNotificationAdEnabled(device.app, true);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) device.app.getSystemService(Context.ALARM_SERVICE));
        device.await(() -> {
            // The same Location is restamped with the current time on each turn before being sent
            // again, so every simulated reading carries a fresh time.
            here.setTime(System.currentTimeMillis());
            gps.simulateLocation(here);
            // the geofences' thread sets the expiration, then the poll
            return alarmIn(alarms, GeofenceAlarms.getExpirationIntent(device.app)) > 0
                    && alarmIn(alarms, GeofenceAlarms.getPollingIntent(device.app)) > 0;
        });
        // outside the micro geofences the next poll comes at their out rate, an hour
        assertEquals(60, alarmIn(alarms, GeofenceAlarms.getPollingIntent(device.app)));

        // then inside the shopping's push geofence: the location keeps coming until the ad shows
        here.setLatitude(-19.9245);
        here.setLongitude(-43.9352);
        NotificationManager notifications = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The condition asks for exactly one notification; if a second ad were posted before the
        // check, the wait would not end here.
        device.await(() -> {
            here.setTime(System.currentTimeMillis());
            gps.simulateLocation(here);
            return shadowOf(notifications).getAllNotifications().size() == 1;
        });

        assertTrue(Ubee.isNotificationAdEnabled(device.app));
        // The ad is looked up by the notification id the test expects it to be posted under.
        Notification shown = shadowOf(notifications).getNotification(8233);
        assertEquals("Simulado PMMG perto de você", shadowOf(shown).getContentTitle().toString());
        assertEquals("Aula de revisão gratuita hoje às 19h no Centro.", shadowOf(shown).getContentText().toString());
        // A view event for the notification ad must also reach the server after it is shown.
        device.await(() -> AdsTestSupport.serverEvents().contains("view notification-1"));
    }

    /** Minutes until the alarm of this intent, 0 for none. */
    private static long alarmIn(ShadowAlarmManager alarms, PendingIntent intent) {
        // Alarms are matched by PendingIntent equality, and the first match wins. The result is
        // rounded: 90,000 ms ahead gives 1.5, which rounds to 2, while 29,999 ms ahead rounds to
        // 0. An alarm due within half a minute therefore reads the same as no alarm.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation.equals(intent)) {
                return Math.round((alarm.triggerAtTime - System.currentTimeMillis()) / 60000.0);
            }
        }
        return 0;
    }
}
