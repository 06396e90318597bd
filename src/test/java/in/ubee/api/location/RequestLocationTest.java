/*
 * Tests Ubee.requestLocation on the rule's device. A scan with known access points is placed in a
 * retail. A scan without them is UNAVAILABLE until the phone has a last known position of its own.
 * Missing Wi-Fi permission also gives UNAVAILABLE, and a cached place is answered at once.
 * WifiScanner stamps its scans with wall-clock time. Answer, a listener that keeps the latest
 * location and the latest error, is shared with MapLocationTest.
 */
package in.ubee.api.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import in.ubee.api.Ubee;
import in.ubee.api.models.AdTargeting;
import in.ubee.api.models.Location;
import in.ubee.private_.BackgroundThread;
import in.ubee.private_.LocationCache;
import in.ubee.private_.WifiScanner;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Ubee.requestLocation: a Wi-Fi scan goes to the location service, which answers where it was
 * heard, or that it cannot locate it.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.ConscryptMode(org.robolectric.annotation.ConscryptMode.Mode.OFF)
public class RequestLocationTest {

    @Rule
    public final LocationTestRule device = new LocationTestRule();

    /**
     * Each callback overwrites only its own field and neither clears the other, so a test sees the
     * latest of each. The fields are package-private so that tests can read them directly.
     */
    static class Answer implements OnLocationListener {
        Location location;
        LocationError error;

        @Override
        public void onLocationChanged(Location location) {
            this.location = location;
        }

        @Override
        public void onError(LocationError error) {
            this.error = error;
        }
    }

    @Test
    public void aScanNearKnownAccessPointsIsLocatedInTheirRetail() throws Exception {
        // Three access points the service knows, the strongest at -45, plus one it does not know,
        // which must not prevent a position.
        device.hear(new Object[] {"00:1a:2b:00:00:01", -45}, new Object[] {"00:1a:2b:00:00:02", -75},
                new Object[] {"00:1a:2b:00:00:04", -70}, new Object[] {"aa:bb:cc:dd:ee:ff", -60});
        device.init();
        final Answer answer = new Answer();
        Ubee.requestLocation(device.app, answer);
        // Waits for either outcome so that a wrong one fails on the assertions below rather than
        // by timing out.
        device.await(() -> answer.location != null || answer.error != null);

        assertNull(answer.error);
        assertEquals("1", answer.location.getRetailId());
        assertEquals(0, answer.location.getFloor().intValue());
        // nearest the strongest access point, at (100, 100)
        assertEquals(100, answer.location.getX(), 40);
        assertEquals(100, answer.location.getY(), 60);
        // A map position must also carry geographic coordinates.
        assertNotNull(answer.location.getLatitude());
    }

    @Test
    public void aScanWithNoKnownAccessPointIsUnavailableUnlessThePhoneHasAFix() throws Exception {
        device.hear(new Object[] {"aa:bb:cc:dd:ee:01", -50}, new Object[] {"aa:bb:cc:dd:ee:02", -60});
        device.init();
        final Answer answer = new Answer();
        Ubee.requestLocation(device.app, answer);
        device.await(() -> answer.location != null || answer.error != null);

        assertNull(answer.location);
        assertEquals(LocationError.UNAVAILABLE, answer.error);

        // the phone's own fixes: GPS (8 m, 30 s old) and network (600 m, 60 s old, 3 km away); the better is given
        LocationManager platform = (LocationManager) device.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(platform).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, -19.9245, 8, 30));
        shadowOf(platform).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, -19.95, 600, 60));
        // A new Answer, so the first request's error cannot satisfy this wait.
        final Answer second = new Answer();
        Ubee.requestLocation(device.app, second);
        device.await(() -> second.location != null || second.error != null);
        assertEquals(-19.9245, second.location.getLatitude(), 1e-6);
    }

    /**
     * Builds a platform Location at a fixed longitude, with its time set back by secondsAgo; for
     * example, 30 gives the current time minus 30,000 ms.
     */
    private static android.location.Location fix(String provider, double latitude, float accuracy, long secondsAgo) {
        android.location.Location fix = new android.location.Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(-43.9352);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis() - secondsAgo * 1000);
        return fix;
    }

    @Test
    public void withoutWifiPermissionTheRequestIsUnavailable() throws Exception {
        device.hear(new Object[] {"00:1a:2b:00:00:01", -45});
        // Only the WifiManager shadow loses the permission; the rule still granted it to the
        // application.
        shadowOf((WifiManager) device.app.getSystemService(Context.WIFI_SERVICE)).setAccessWifiStatePermission(false);
        device.init();
        final Answer answer = new Answer();
        Ubee.requestLocation(device.app, answer);
        device.await(() -> answer.location != null || answer.error != null);

        assertNull(answer.location);
        assertEquals(LocationError.UNAVAILABLE, answer.error);
    }

    @Test
    public void aRequestGetsTheCachedPlaceWithTheLatestFix() throws Exception {
        device.init();
        // The first stored targeting gives the retail and map, the second the coordinates; the
        // answer must combine the retail from the first with the latitude from the second.
        LocationCache.storeLocation(device.app, new AdTargeting(new JSONObject("{\"retail_id\": \"1\", \"map_id\": \"1\", \"has_location\": true}")));
        LocationCache.storeLocation(device.app, new AdTargeting(new JSONObject("{\"lat\": -19.9245, \"lng\": -43.9352}")));
        final Answer answer = new Answer();
        Ubee.requestLocation(device.app, answer);

        // Checked without any await, so the cached place must be delivered synchronously inside
        // requestLocation.
        assertEquals("1", answer.location.getRetailId());
        assertEquals(-19.9245, answer.location.getLatitude(), 1e-6);
    }

    @Test
    public void aScanIsTimedByTheWallClock() {
        device.hear(new Object[] {"00:1a:2b:00:00:01", -45});
        final long[] scanTime = new long[1];
        // The scanner is built directly, without init, on its own background thread.
        WifiScanner scanner = new WifiScanner(device.app, new BackgroundThread("scan"));
        scanner.setListener((results, time) -> scanTime[0] = time);
        // The scan completion is triggered by hand without starting a scan; the time passed to the
        // listener must be within a second of System.currentTimeMillis, not of time since boot.
        scanner.onScanComplete();
        assertEquals(System.currentTimeMillis(), scanTime[0], 1000);
    }
}
