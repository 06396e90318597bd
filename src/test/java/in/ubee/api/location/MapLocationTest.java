/*
 * Covers the map's location, from requestLocationOnMaps and registerLocationCallback, through the
 * map's location provider and the dispatcher. The first test follows one map answer across a floor
 * change and checks that nothing arrives after both callbacks unregister. The second test shows
 * the errors reported when Wi-Fi is off or hears only unknown access points, and that a callback
 * registered later receives the last error at once. Answer is the recording listener from
 * RequestLocationTest.
 */
package in.ubee.api.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.wifi.WifiManager;

import in.ubee.api.Ubee;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * Location for the map: requestLocationOnMaps and the location callbacks, through the map's
 * location provider and the dispatcher.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MapLocationTest {

    @Rule
    public final LocationTestRule device = new LocationTestRule();

    @Test
    public void theMapGetsTheIndoorPositionUntilItUnregisters() throws Exception {
        device.hear(new Object[] {"00:1a:2b:00:01:01", -50}, new Object[] {"00:1a:2b:00:01:02", -55});
        device.init();
        // Two recorders: one for the map request and one registered as a plain callback, so the
        // map's updates can be shown to outlive the other callback.
        final RequestLocationTest.Answer answer = new RequestLocationTest.Answer();
        final RequestLocationTest.Answer other = new RequestLocationTest.Answer();
        Ubee.requestLocationOnMaps(device.app, answer);
        Ubee.registerLocationCallback(device.app, other);
        // The two access points heard place the phone on floor 1 of retail "1".
        device.await(() -> answer.location != null);

        assertNull(answer.error);
        assertEquals("1", answer.location.getRetailId());
        assertEquals(1, answer.location.getFloor().intValue());

        // the other callback leaves; the phone goes down to the ground floor and the map hears it
        Ubee.unregisterLocationCallback(device.app, other);
        device.hear(new Object[] {"00:1a:2b:00:00:03", -40});
        // The new scan hears a single access point that places the phone on floor 0, and the map
        // answer still receives it after the other callback has left.
        device.await(() -> answer.location.getFloor() == 0);

        Ubee.unregisterLocationCallback(device.app, answer);
        // Unregistering the map's answer must also remove the MapLocationProvider from the
        // dispatcher; the rule counts it through the private map.
        device.await(() -> device.listeners(in.ubee.api.maps.MapLocationProvider.class) == 0);
        // The location is cleared so that any later delivery would be visible.
        answer.location = null;
        device.hear(new Object[] {"00:1a:2b:00:00:03", -40});
        // Three seconds of device time, about 30 turns, pass with a known access point still
        // heard, and nothing may arrive.
        device.pass(3000);
        assertNull(answer.location);
    }

    @Test
    public void withoutAPositionTheMapHearsWhy() throws Exception {
        ((WifiManager) device.app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        device.init();
        final RequestLocationTest.Answer answer = new RequestLocationTest.Answer();
        // The callback is registered before the map request, so it receives the same errors the
        // map does.
        Ubee.registerLocationCallback(device.app, answer);
        Ubee.requestLocationOnMaps(device.app, answer);
        device.await(() -> answer.error != null);

        assertEquals(LocationError.WIFI_UNAVAILABLE, answer.error);
        assertNull(answer.location);

        // Wi-Fi on, hearing no access point the service knows
        device.hear(new Object[] {"aa:bb:cc:dd:ee:01", -50});
        ((WifiManager) device.app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // Waits only for the error to change; the assertion then requires that the new error is
        // UNAVAILABLE and not a position.
        device.await(() -> answer.error != LocationError.WIFI_UNAVAILABLE);
        assertEquals(LocationError.UNAVAILABLE, answer.error);
        assertNull(answer.location);

        // the same error again; a callback registered then hears it, not the failed location
        device.pass(30000);
        final RequestLocationTest.Answer late = new RequestLocationTest.Answer();
        // Checked without await, so the registration itself must deliver the last error, and no
        // stored location, synchronously.
        Ubee.registerLocationCallback(device.app, late);
        assertEquals(LocationError.UNAVAILABLE, late.error);
        assertNull(late.location);
    }
}
