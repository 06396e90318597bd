package in.ubee.api.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import in.ubee.private_.LocationPriority;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * The background location service: started by the SDK's init with the app's credentials, run at
 * the most demanding priority of its listeners.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LocationServiceTest {

    @Rule
    public final LocationTestRule device = new LocationTestRule();

    @Test
    public void initStartsTheServiceWithTheMapsCredentials() throws Exception {
        device.init();
        device.await(() -> !"".equals(RetailLocationClient.getInstance(device.app).getAppId()));
        assertEquals("maps-app", RetailLocationClient.getInstance(device.app).getAppId());
    }

    @Test
    public void theMostDemandingPriorityWins() {
        assertEquals(LocationPriority.FINE, LocationPriority.merge(LocationPriority.COARSE, LocationPriority.FINE));
        assertEquals(LocationPriority.SMART_TRACKING, LocationPriority.merge(LocationPriority.SMART_TRACKING, LocationPriority.CROWD_SOURCING));
        assertEquals(LocationPriority.CROWD_SOURCING, LocationPriority.merge(LocationPriority.COARSE, LocationPriority.CROWD_SOURCING));
        assertEquals(LocationPriority.COARSE, LocationPriority.merge(null, LocationPriority.COARSE));
        assertNull(LocationPriority.merge(null, null));
    }
}
