/*
 * Covers three parts of the background location service. Init must hand the maps credentials to
 * RetailLocationClient. LocationPriority.merge must keep the more demanding of two priorities,
 * treating null as no demand. A smart-tracking listener must report every goal within reach of the
 * first position. All three run on LocationTestRule, which clears the SDK's static state and feeds
 * the service its start intents while awaiting.
 */
package in.ubee.api.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import in.ubee.api.models.Location;
import in.ubee.private_.ListenerMode;
import in.ubee.private_.LocationDispatcher;
import in.ubee.private_.LocationPriority;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The background location service: started by the SDK's init with the app's credentials, run at
 * the most demanding priority of its listeners, tracking toward goals.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LocationServiceTest {

    @Rule
    public final LocationTestRule device = new LocationTestRule();

    @Test
    public void initStartsTheServiceWithTheMapsCredentials() throws Exception {
        device.init();
        // The app id is polled because it arrives asynchronously, through the service that the
        // rule's await starts from queued intents.
        device.await(() -> !"".equals(RetailLocationClient.getInstance(device.app).getAppId()));
        assertEquals("maps-app", RetailLocationClient.getInstance(device.app).getAppId());
    }

    @Test
    public void theMostDemandingPriorityWins() {
        // Argument order does not decide the result: the winner is sometimes the first argument
        // and sometimes the second. A null side yields the other side, and two nulls yield null.
        assertEquals(LocationPriority.FINE, LocationPriority.merge(LocationPriority.COARSE, LocationPriority.FINE));
        assertEquals(LocationPriority.SMART_TRACKING, LocationPriority.merge(LocationPriority.SMART_TRACKING, LocationPriority.CROWD_SOURCING));
        assertEquals(LocationPriority.CROWD_SOURCING, LocationPriority.merge(LocationPriority.COARSE, LocationPriority.CROWD_SOURCING));
        assertEquals(LocationPriority.COARSE, LocationPriority.merge(null, LocationPriority.COARSE));
        assertNull(LocationPriority.merge(null, null));
    }

    @Test
    public void smartTrackingReportsEveryGoalInReach() throws Exception {
        device.hear(new Object[] {"00:1a:2b:00:00:03", -42}, new Object[] {"00:1a:2b:00:00:02", -70});
        device.init();
        SmartTrackingListener tracking = new SmartTrackingListener(device.app);
        final List<Location> reached = new ArrayList<Location>();
        // two goals of the retail, each with its handler, in the listener's lists (no call adds goals)
        for (float x : new float[] {470, 490}) {
            ((List) ReflectionHelpers.getField(tracking, "locations")).add(new Location(x, 390, 0, null, 5, "1", null, null));
            ((List) ReflectionHelpers.getField(tracking, "goalHandlers")).add((GoalHandler) reached::add);
        }
        // Once registered with the dispatcher, the listener receives the positions computed from
        // the heard scan.
        LocationDispatcher.getInstance(device.app).addListener(tracking, ListenerMode.ACTIVE);
        // both in reach of the first fix
        device.await(() -> !reached.isEmpty());
        // Checked as soon as any goal is reported, so both goals must have been reported by the
        // time the first one is seen.
        assertEquals(2, reached.size());
    }
}
