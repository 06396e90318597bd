/*
 * Resets a particle filter around one map point, feeds it the steps of a synthetic eastward walk
 * from StepDetectorTest.walk after MapProperties turns each into map motion, and checks that the
 * filter's centre moved the way and distance the steps point.
 */
package in.ubee.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The particle filter moving with the steps of a walk: each step, turned into map motion by the
 * retail's navigation data, moves the particles and the position follows their centre.
 */
@RunWith(RobolectricTestRunner.class)
public class ParticleFilterTest {

    @Test
    public void theCentreFollowsTheSteps() throws Exception {
        MapProperties map = new MapProperties(RuntimeEnvironment.getApplication());
        // 20 map units a metre, map north 90 degrees counterclockwise from east
        map.parseProperties(new JSONObject("{\"map_scale\": 20, \"rotation\": 90}"), "1");
        map.setZones(new ArrayList());
        ParticleFilter filter = new ParticleFilter(map, new SvgRasterizer(RuntimeEnvironment.getApplication()));
        filter.reset(new Point2F(300, 200, 0), 30);
        assertEquals(300, filter.getCenter().getX(), 0.5);

        List<Step> steps = StepDetectorTest.walk(new SensorHub(null, null), Math.toRadians(0), 6);
        assertTrue(steps.size() >= 4);
        for (Step step : steps) {
            Vector2 motion = map.toMapMotion(step.toVector());
            filter.moveParticles(motion);
        }

        // walking east with the map turned a quarter: up the map, a metre a step
        Point2F centre = filter.getCenter();
        // The tolerance grows by 0.2 m (4 map units at 20 a metre) per step, so with 6 steps the
        // centre must lie within 24 units of x 300 and of y 200 − 120 = 80.
        assertEquals(300, centre.getX(), 0.2 * 20 * steps.size());
        assertEquals(200 - 20 * steps.size(), centre.getY(), 0.2 * 20 * steps.size());
    }
}
