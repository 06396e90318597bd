/*
 * Feeds SyntheticWalk samples through a SensorHub, each copied into a SensorSample, and collects
 * the steps its listener reports; the tests check how many steps there are and their direction,
 * the hub's compass heading, and that standing still gives none, plus one check on Vector3.
 */
package in.ubee.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The step detector on a synthetic walk: SensorHub fuses the accelerometer, magnetometer and
 * gyroscope samples of a phone held flat and feeds the detector, whose steps carry the walking
 * direction.
 */
public class StepDetectorTest {

    /** Steps of a walk towards the given heading (radians, counterclockwise from east). */
    static List<Step> walk(SensorHub hub, double heading, double walkSeconds) {
        // The list is final so the anonymous listener can add to it; only steps reported before
        // the last onSensorSample call returns are in the list that walk returns.
        final List<Step> steps = new ArrayList<Step>();
        hub.setInitialLocation(null);
        hub.setListener(new StepDetectedListener() {
            @Override
            public void onStepDetected(Step step) {
                steps.add(step);
            }
        });
        for (double[] sample : SyntheticWalk.samples(heading, 2, walkSeconds)) {
            SensorSample s = SensorSample.obtain();
            s.setSensorType((int) sample[0]);
            s.setTimestamp(sample[1]);
            s.setX((float) sample[2]);
            s.setY((float) sample[3]);
            s.setZ((float) sample[4]);
            hub.onSensorSample(s);
        }
        return steps;
    }

    @Test
    public void walkingGivesOneStepPerStrideTowardsTheHeading() {
        double degrees = 20;
        SensorHub hub = new SensorHub(null, null);
        List<Step> steps = walk(hub, Math.toRadians(degrees), 10);
        // 12.5 strides in 10 s; the first two only set the pattern the detector matches
        assertTrue(steps.size() + " steps", steps.size() >= 9 && steps.size() <= 13);
        for (Step step : steps) {
            Vector2 v = step.toVector();
            assertEquals(degrees, Math.toDegrees(v.angle()), 5);
        }
        // the phone's heading is its compass bearing, clockwise from north
        assertEquals(0, Math.IEEEremainder(90 - degrees - Math.toDegrees(hub.getHeading()), 360), 5);
    }

    @Test
    public void standingStillGivesNoStep() {
        // Zero walking seconds leaves only the 2 s of standing that walk always asks SyntheticWalk
        // for.
        assertEquals(0, walk(new SensorHub(null, null), 0, 0).size());
    }

    @Test
    public void aZeroVectorNormalizedInPlaceStaysZero() {
        Vector3 zero = Vector3.obtain(0, 0, 0);
        zero.normalizeInPlace();
        assertEquals(0, zero.length(), 0);
    }
}
