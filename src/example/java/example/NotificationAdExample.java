/*
 * The SDK example's notification ads, as an app turns them on: the SDK fetches the geofences around the device and
 * registers them with Play services; the device comes into a "push" geofence (GPS fixes through Robolectric's
 * LocationManager), the SDK posts its notification ad, and a tap on it opens the ad's screen.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import guilhermecosta.br.quizconcursopmmg2015.R;
import in.ubee.api.Ubee;
import in.ubee.api.ads.AdsTestSupport;
import in.ubee.api.ads.notification.NotificationAdRequest;

final class NotificationAdExample {

    private NotificationAdExample() {
    }

    static void run(SdkExample s) throws Exception {
        // Every SDK call in this part takes the Application, not the activity.
        Application app = s.app.getApplication();
        NotificationAdRequest request = new NotificationAdRequest();
        request.setNotificationIconResourceId(R.drawable.ic_icon);
        // The request is set before notification ads are turned on, so the ad is posted with this
        // icon.
        Ubee.setNotificationAdRequest(app, request);
        s.app.print("Ubee.setNotificationAdRequest: icon ic_icon, sound " + request.isSoundEnabled()
                + ", vibration " + request.isVibrationEnabled());
        Ubee.setNotificationAdEnabled(app, true);
        s.app.print("Ubee.setNotificationAdEnabled(true)");

        // the device comes into the shopping's push geofence: its fixes keep coming until the ad shows
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-19.9245);
        here.setLongitude(-43.9352);
        // Both location and the GPS provider are switched on before any fix is sent.
        gps.setLocationEnabled(true);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        s.app.print("device at " + here.getLatitude() + ", " + here.getLongitude() + " (GPS)");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        s.device.await(() -> {
            // Each check stamps the fix with the current time and sends it again until
            // notification 8233 is posted.
            here.setTime(System.currentTimeMillis());
            gps.simulateLocation(here);
            return shadowOf(notifications).getNotification(8233) != null;
        });
        s.app.print("Ubee.isNotificationAdEnabled -> " + Ubee.isNotificationAdEnabled(app));
        // Read again after the wait, which has already made sure it is there.
        Notification shown = shadowOf(notifications).getNotification(8233);
        s.app.print("notification 8233: \"" + shadowOf(shown).getContentTitle() + "\" / \"" + shadowOf(shown).getContentText() + "\"");

        // Sending the content intent acts as the tap. Idling the looper lets the started activity
        // be recorded, so launchStarted can read it.
        shown.contentIntent.send();
        s.app.print("notification tapped");
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<Activity> click = s.launchStarted(app);
        // The ad screen is started by the click screen, so its intent is read from that activity.
        ActivityController<Activity> ad = s.launchStarted(click.get());
        WebView page = (WebView) AdsTestSupport.find(ad.get().getWindow().getDecorView(), v -> v instanceof WebView);
        // Tags become spaces, runs of spaces become one, and the ends are trimmed; for example
        // "<p>Hi</p><b>there</b>" gives "Hi there".
        s.app.print("the ad's page: " + shadowOf(page).getLastLoadDataWithBaseURL().data.replaceAll("<[^>]+>", " ").replaceAll(" +", " ").trim());
        s.shot("notification", ad.get());
        // The ad screen is torn down first, then the click screen that started it.
        ad.pause().stop().destroy();
        click.pause().stop().destroy();
    }
}
