/*
 * Handles accelerometer, magnetometer and gyroscope samples under one lock and keeps a quaternion
 * orientation. rotate integrates the gyroscope into it, and correctOrientation nudges it toward
 * the gravity and magnetic frame. Every change goes through setOrientation, which also refreshes
 * the heading. Accelerometer samples then go to the step detector, whose steps come back through
 * onStepDetected and are passed on only while running and while a listener is set. Since running
 * starts false, nothing is passed on until setInitialLocation runs. Pooled vectors, quaternions
 * and matrices are recycled or released as soon as they have been used.
 */
package in.ubee.private_;

import android.content.Context;
import android.hardware.Sensor;

import in.ubee.api.models.AdTargeting;

/**
 * Fuses the samples of SensorCollector into the device orientation and heading, and feeds the
 * accelerometer to a step detector whose steps go to the listener.
 * <p/>
 * The orientation maps device coordinates to world coordinates (x east, y north, z up):
 * world = orientation.toMatrix() * device. The gyroscope turns it between samples; gravity and the
 * magnetic field, both low-pass filtered, pull it back a share at a time. The heading is the
 * compass bearing of the device's y axis on the horizontal plane, clockwise from north, in radians.
 */
public class SensorHub implements SensorSampleListener, StepDetectedListener {

    /**
     * Time constant of the gravity and magnetic field filters, in seconds.
     */
    private static final double FILTER_TIME = 0.5;

    /**
     * Share of the accelerometer/magnetometer orientation blended in at each correction.
     */
    private static final double CORRECTION = 0.02;

    private final SmoothedVector3 gravity = new SmoothedVector3(FILTER_TIME);
    private final SmoothedVector3 magneticField = new SmoothedVector3(FILTER_TIME);
    /**
     * Both must be true before correctOrientation can build a measured frame. They are never
     * reset, so once one sample of each sensor has arrived the filters are always used.
     */
    private boolean hasGravity;
    private boolean hasMagneticField;
    /**
     * Null until the first correction succeeds. While it is null, gyroscope turns are skipped and
     * nothing reaches the step detector.
     */
    private Quaternion orientation;
    /**
     * Timestamp of the previous gyroscope sample, 0 before the first; rotate derives its time step
     * from it.
     */
    private double lastGyroscopeTime;
    private StepDetector stepDetector;
    private StepDetectedListener listener;
    /**
     * Volatile because getHeading, isRunning and onStepDetected read these without the lock.
     */
    private volatile double heading;
    private volatile boolean running;

    /**
     * The manager receives the steps once it is set as listener (setListener).
     */
    public SensorHub(IndoorLocationManager owner, Context context) {
        // Only the step detector is made here. Orientation and heading stay unset until samples
        // arrive, and running stays false.
        this.stepDetector = new StepDetector(this, true);
    }

    /**
     * Starts a new track from the given fix: the step detector starts afresh.
     */
    public synchronized void setInitialLocation(AdTargeting location) {
        // The new detector drops any partial step state from the previous track. Because the
        // method is synchronized, the detector cannot be swapped in the middle of onSensorSample.
        stepDetector = new StepDetector(this, true);
        running = true;
    }

    public synchronized void setListener(StepDetectedListener listener) {
        this.listener = listener;
    }

    public synchronized void removeListener(StepDetectedListener listener) {
        // Clears only when the given listener is the current one, so a stale caller cannot remove
        // a newer listener.
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void stop() {
        // Only stops passing steps on; samples are still processed and the orientation keeps
        // updating.
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public double getHeading() {
        return heading;
    }

    @Override
    public synchronized void onSensorSample(SensorSample sample) {
        // The finally returns the sample to its pool even when processing throws, since the
        // receiver owns the recycling.
        try {
            Vector3 value = sample.toVector();
            switch (sample.getSensorType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    gravity.update(value, sample.getTimestamp());
                    hasGravity = true;
                    // Correcting before forwarding means this sample's acceleration is rotated by
                    // an orientation that already includes its own gravity.
                    correctOrientation();
                    onAcceleration(sample.getTimestamp(), value);
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    magneticField.update(value, sample.getTimestamp());
                    hasMagneticField = true;
                    correctOrientation();
                    break;
                case Sensor.TYPE_GYROSCOPE:
                    rotate(value, sample.getTimestamp());
                    break;
                default:
                    break;
            }
            value.recycle();
        } finally {
            sample.recycle();
        }
    }

    @Override
    public void onStepDetected(Step step) {
        // Read once into a local, so a concurrent removeListener cannot null it between the check
        // and the call.
        StepDetectedListener current = listener;
        if (running && current != null) {
            current.onStepDetected(step);
        }
    }

    /**
     * The world acceleration goes to the step detector: its magnitude splits runs, its horizontal
     * part is the run's trail (the walking direction is the trail's principal axis).
     */
    private void onAcceleration(double time, Vector3 acceleration) {
        // Without an orientation there is no world frame or heading, so the sample is dropped.
        if (orientation == null) {
            return;
        }
        double[] matrix = orientation.toMatrix();
        Vector3 world = Matrix3Utils.transform(matrix, acceleration);
        Matrix3Utils.release(matrix);

        // The detector receives the heading, then the device-frame acceleration, then the world x
        // (east) and y (north) components. The world vector is recycled only after its x and y
        // have been read.
        stepDetector.onAngle(heading);
        stepDetector.onAcceleration(time, acceleration);
        stepDetector.onSample(world.x, world.y);
        world.recycle();
    }

    /**
     * Turns the orientation by the gyroscope's rates over the time since the last sample.
     */
    private void rotate(Vector3 rates, double time) {
        // The clock advances even when the turn is skipped, so after a gap the next sample
        // measures from this one. The first sample (previous 0), a zero or backwards step, or a
        // gap over 1 only reset the clock. For example, samples at 5.00 and 5.01 give dt 0.01, and
        // the device turns by rates times 0.01.
        double previous = lastGyroscopeTime;
        double dt = time - previous;
        lastGyroscopeTime = time;
        if (orientation == null || previous == 0 || dt <= 0 || dt > 1) {
            return;
        }
        // world = R(orientation) * device, so a turn of the device by d multiplies by d^-1 on the
        // left.
        Quaternion delta = Quaternion.fromRotationVector(-rates.x * dt, -rates.y * dt, -rates.z * dt);
        Quaternion turned = delta.multiply(orientation);
        delta.recycle();
        setOrientation(turned);
    }

    /**
     * Blends in the orientation given by gravity (up) and the magnetic field (north).
     */
    private void correctOrientation() {
        // Needs at least one filtered sample from each of the two sensors.
        if (!hasGravity || !hasMagneticField) {
            return;
        }
        // Magnetic field cross gravity points east, with gravity pointing up as an accelerometer
        // at rest reports it. The product is zero when the two are parallel, and then no frame can
        // be built.
        Vector3 eastRaw = magneticField.getValue().cross(gravity.getValue());
        if (eastRaw.length() == 0) {
            eastRaw.recycle();
            return;
        }
        Vector3 up = gravity.getValue().normalize();
        Vector3 east = eastRaw.normalize();
        // up cross east gives north, which completes a right-handed frame. The rows east, north,
        // up are the world axes in device coordinates, so this matrix maps device to world.
        Vector3 north = up.cross(east);
        double[] matrix = Matrix3Utils.fromRows(east, north, up);
        Quaternion measured = Quaternion.fromMatrix(matrix);
        Matrix3Utils.release(matrix);
        east.recycle();
        eastRaw.recycle();
        north.recycle();
        up.recycle();

        // The first measured frame is taken whole instead of blended, so tracking starts from the
        // sensors' reading.
        if (orientation == null) {
            setOrientation(measured);
            return;
        }
        // orientation * (orientation^-1 * measured)^CORRECTION, the short way round
        Quaternion inverse = orientation.conjugate();
        Quaternion difference = inverse.multiply(measured);
        inverse.recycle();
        measured.recycle();
        double angle = difference.getAngle();
        if (!(angle > 1e-9)) {
            // already aligned (rounding can push the scalar part past 1, where the angle is NaN)
            difference.recycle();
            return;
        }
        // q and -q are the same rotation. An angle over pi is the long way round, so the
        // difference is negated, scalar and vector both, giving the angle 2*pi minus it; for
        // example 300 degrees becomes a 60-degree turn the other way.
        if (angle > Math.PI) {
            Vector3 vector = difference.getVector();
            Vector3 opposite = vector.scale(-1);
            Quaternion shorter = Quaternion.fromScalarVector(-Math.cos(angle / 2), opposite);
            vector.recycle();
            opposite.recycle();
            difference.recycle();
            difference = shorter;
        }
        // Raising the difference to 0.02 takes 2% of its angle, and multiplying on the right
        // applies it in the orientation's frame. For example, a 10-degree error shrinks to 9.8
        // degrees after one correction.
        Quaternion share = difference.pow(CORRECTION);
        difference.recycle();
        Quaternion corrected = orientation.multiply(share);
        share.recycle();
        setOrientation(corrected);
    }

    /**
     * Sole writer of orientation. It recycles the quaternion it replaces, so callers must hand
     * over a fresh one they no longer use, and it keeps heading in step with every change.
     */
    private void setOrientation(Quaternion value) {
        if (orientation != null) {
            orientation.recycle();
        }
        orientation = value;
        // the device's y axis in world coordinates is the second column of the matrix
        double[] matrix = value.toMatrix();
        // atan2 of the east and north parts of the device y axis gives 0 when it faces north and
        // pi/2 when it faces east.
        heading = Math.atan2(matrix[1], matrix[4]);
        Matrix3Utils.release(matrix);
    }
}
