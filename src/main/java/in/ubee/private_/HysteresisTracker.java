/*
 * Sorts each accelerometer magnitude by its deviation from gravity (9.81) into a three-state
 * hysteresis machine and collects consecutive samples into Extremum runs. processSample drives the
 * states. Every state change hands the open run to the listener and clears it. feedAngle and
 * feedSample only annotate the open run, so they do nothing until processSample has opened one.
 */
package in.ubee.private_;

/**
 * Splits accelerometer magnitudes into runs of deviation from gravity.
 */
public class HysteresisTracker {

    private final ExtremumListener listener;
    private double threshold = 1.1;
    private double hysteresis = 0.3;
    private HysteresisState state;
    private Extremum currentRun;
    private double gravity = 9.81;

    public HysteresisTracker(ExtremumListener listener) {
        this.listener = listener;
        this.state = HysteresisState.NEUTRAL;
        this.currentRun = null;
    }

    /**
     * The run goes to the listener only when one is set, but currentRun is cleared either way, so
     * the next extendRun obtains a fresh run.
     */
    private void transition(HysteresisState newState) {
        if (currentRun != null
            && listener != null) {
            currentRun.onRecycle();
            listener.onExtremum(currentRun);
        }

        currentRun = null;

        this.state = newState;
    }

    /**
     * A run opened at a deviation of 1.4 (1.1 + 0.3) or more in size keeps that sign, so
     * Extremum.accumulate tracks its peak or trough. A run opened inside that band starts at zero,
     * and its value stays zero.
     */
    private void extendRun(double time, double v) {
        if (currentRun == null) {
            // deviations inside the outer thresholds start a run with value zero
            currentRun = Extremum.obtain(-threshold - hysteresis < v && v < threshold + hysteresis ? 0 : v);
        }

        currentRun.accumulate(time, v);
    }

    public double getGravity() {
        return gravity;
    }

    public void feedAngle(double phi) {
        if (currentRun != null)
            currentRun.setAngle(phi);
    }

    public void processSample(double time, double sample) {
        double deltaG = sample - gravity;

        switch (state) {
            case NEUTRAL:
                // Entering a state needs a deviation of at least 1.4 in size. Leaving it needs
                // less than 0.8 (1.1 - 0.3), so noise near one edge cannot flip the state. After a
                // transition the same sample is processed again and opens the new run. For
                // example, deltaG of -1.5 in POSITIVE goes to NEUTRAL, then to NEGATIVE, then
                // extends there, so the recursion stops after at most two transitions.
                if (deltaG >= threshold + hysteresis) {
                    transition(HysteresisState.POSITIVE);
                    processSample(time, sample);
                } else if (deltaG <= -threshold - hysteresis) {
                    transition(HysteresisState.NEGATIVE);
                    processSample(time, sample);
                } else {
                    extendRun(time, deltaG);
                }
                break;

            case POSITIVE:
                if (deltaG < threshold - hysteresis) {
                    transition(HysteresisState.NEUTRAL);
                    processSample(time, sample);
                } else {
                    extendRun(time, deltaG);
                }
                break;

            case NEGATIVE:
                if (deltaG > -threshold + hysteresis) {
                    transition(HysteresisState.NEUTRAL);
                    processSample(time, sample);
                } else {
                    extendRun(time, deltaG);
                }
                break;
        }
    }

    public void feedSample(double time, double sample) {
        if (currentRun != null)
            currentRun.recordSample(time, sample);
    }
}
