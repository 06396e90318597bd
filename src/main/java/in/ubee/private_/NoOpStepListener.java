/*
 * Implements every StepListener callback with an empty body, so angles, accelerations, samples,
 * vectors and runs passed to it are discarded.
 */
package in.ubee.private_;

public class NoOpStepListener implements StepListener {
    @Override
    public void onAngle(double phi) {
    }

    @Override
    public void onAcceleration(double time, Vector3 accelerometer) {
    }

    @Override
    public void onSample(double time, double magnitude) {

    }

    @Override
    public void onVector(Vector3 vector) {
    }

    @Override
    public void onExtremum(Extremum extremum) {

    }
}
