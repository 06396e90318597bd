package in.ubee.api.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;

import in.ubee.api.Ubee;
import in.ubee.api.models.Location;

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
        device.hear(new Object[] {"00:1a:2b:00:00:01", -45}, new Object[] {"00:1a:2b:00:00:02", -75},
                new Object[] {"00:1a:2b:00:00:04", -70}, new Object[] {"aa:bb:cc:dd:ee:ff", -60});
        device.init();
        final Answer answer = new Answer();
        Ubee.requestLocation(device.app, answer);
        device.await(() -> answer.location != null || answer.error != null);

        assertNull(answer.error);
        assertEquals("1", answer.location.getRetailId());
        assertEquals(0, answer.location.getFloor().intValue());
        // nearest the strongest access point, at (100, 100)
        assertEquals(100, answer.location.getX(), 40);
        assertEquals(100, answer.location.getY(), 60);
        assertNotNull(answer.location.getLatitude());
    }

    @Test
    public void aScanWithNoKnownAccessPointIsUnavailable() throws Exception {
        device.hear(new Object[] {"aa:bb:cc:dd:ee:01", -50}, new Object[] {"aa:bb:cc:dd:ee:02", -60});
        device.init();
        final Answer answer = new Answer();
        Ubee.requestLocation(device.app, answer);
        device.await(() -> answer.location != null || answer.error != null);

        assertNull(answer.location);
        assertEquals(LocationError.UNAVAILABLE, answer.error);
    }

    @Test
    public void withoutWifiPermissionTheRequestIsUnavailable() throws Exception {
        device.hear(new Object[] {"00:1a:2b:00:00:01", -45});
        shadowOf((WifiManager) device.app.getSystemService(Context.WIFI_SERVICE)).setAccessWifiStatePermission(false);
        device.init();
        final Answer answer = new Answer();
        Ubee.requestLocation(device.app, answer);
        device.await(() -> answer.location != null || answer.error != null);

        assertNull(answer.location);
        assertEquals(LocationError.UNAVAILABLE, answer.error);
    }
}
