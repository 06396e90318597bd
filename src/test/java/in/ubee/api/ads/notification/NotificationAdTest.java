package in.ubee.api.ads.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;

import in.ubee.api.Ubee;
import in.ubee.api.ads.AdsTestSupport;
import in.ubee.api.ads.geofencing.GeofenceTasks;
import in.ubee.api.location.LocationTestRule;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = AdsTestSupport.RenderingWebView.class)
public class NotificationAdTest {

    @Rule
    public final LocationTestRule device = new LocationTestRule();

    @Test
    public void enteringAPushGeofenceShowsANotificationAd() throws Exception {
        // in the shopping, as its Wi-Fi tells the location service
        device.hear(new Object[] {"00:1a:2b:00:00:01", -45}, new Object[] {"00:1a:2b:00:00:02", -75},
                new Object[] {"00:1a:2b:00:00:04", -70});
        // this device has Google Play services (Robolectric has none the SDK could ask)
        Field available = GeofenceTasks.class.getDeclaredField("cachedAvailability");
        available.setAccessible(true);
        available.set(null, Boolean.TRUE);
        device.init();

        Ubee.setNotificationAdEnabled(device.app, true);
        device.await(() -> AdsTestSupport.serverEvents().contains("geofences"));

        // the device's own location is inside the shopping's push geofence: it keeps coming until the ad shows
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-19.9245);
        here.setLongitude(-43.9352);
        ShadowLocationManager gps = shadowOf((LocationManager) device.app.getSystemService(Context.LOCATION_SERVICE));
        gps.setLocationEnabled(true);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        NotificationManager notifications = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
        device.await(() -> {
            here.setTime(System.currentTimeMillis());
            gps.simulateLocation(here);
            return shadowOf(notifications).getAllNotifications().size() == 1;
        });

        assertTrue(Ubee.isNotificationAdEnabled(device.app));
        Notification shown = shadowOf(notifications).getNotification(8233);
        assertEquals("Simulado PMMG perto de você", shadowOf(shown).getContentTitle().toString());
        assertEquals("Aula de revisão gratuita hoje às 19h no Centro.", shadowOf(shown).getContentText().toString());
        device.await(() -> AdsTestSupport.serverEvents().contains("view notification-1"));
    }
}
