package in.ubee.private_;

/**
 * Container & accumulator for a run during which accelerometer deviance from gravity matches a
 * certain sign. `accumulate(...)' when the run proceeds, `onRecycle()' when it ends.
 */
public class Extremum {
    /**
     * startTime and endTime are the first and last sample times of the run.
     */
    double startTime;
    double endTime;
    double value;
    double sum;
    int count;
    boolean endsStep;
    LinearFitAccumulator trail;
    AverageAccumulator angles;

    /**
     * @param initialValue initial value of the run; its sign decides whether later values raise
     * or lower it, zero keeps it at zero
     */
    public static Extremum obtain(double initialValue) {
        Extremum extremum = (Extremum) ExtremumPool.getPool().acquire();
        extremum.init(initialValue);
        return extremum;
    }

    /**
     * Also returns trail and angles to their pools; the instance must not be used afterwards.
     */
    public void release() {
        trail.release();
        angles.recycle();
        ExtremumPool.getPool().release(this);
    }

    /**
     * @param time accelerometer timestamp
     * @param v deviance value
     */
    public void accumulate(double time, double v) {
        startTime = Math.min(time, startTime);
        endTime = Math.max(time, endTime);
        // A positive start keeps the largest deviation, a negative start the smallest, and a zero
        // start stays zero: init(1.5) followed by 2.0 gives 2.0.
        if (value > 0)
            value = Math.max(value, v);
        else if (value < 0)
            value = Math.min(value, v);

        sum += v;
        ++count;
    }

    public void onRecycle() {
    }

    public void init(double initialValue) {
        this.startTime = Double.POSITIVE_INFINITY;
        this.endTime = Double.NEGATIVE_INFINITY;
        this.value = initialValue;
        this.sum = 0;
        this.count = 0;
        endsStep = false;
        trail = LinearFitAccumulator.obtain();
        angles = AverageAccumulator.obtain();
    }

    public void recordSample(double time, double sample) {
        trail.add(time, sample);
    }

    public double span() {
        return endTime - startTime;
    }

    public void setAngle(double phi) {
        angles.add(phi);
    }

    public boolean isNegative() {
        return value < 0;
    }
}
