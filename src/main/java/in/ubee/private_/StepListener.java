/*
 * Input side of a step detector, extending ExtremumListener with callbacks for vectors, heading
 * angle, timed magnitudes and timed accelerometer readings.
 */
package in.ubee.private_;

/**
 * Motion input of a step detector: accelerometer vectors, the heading angle, and the points of a
 * run's trail, plus the runs themselves.
 */
public interface StepListener extends ExtremumListener {
    void onVector(Vector3 vector);

    void onAngle(double phi);

    void onSample(double time, double magnitude);

    void onAcceleration(double time, Vector3 accelerometer);
}
