package in.ubee.private_;

import android.util.Log;

import java.util.LinkedList;

import in.ubee.api.Config;

/**
 * Consumes runs from HysteresisTracker, keeps them newest first in samples, marks the runs that
 * end steps and reports each accepted step to the listener.
 */
public class StepDetector implements StepListener {

    private final HysteresisTracker tracker;
    private final LinkedList<Extremum> samples;
    private final StepDetectedListener listener;
    private final boolean rotateOutput;
    private double stepThreshold;
    private static final String TAG = LogHelper.tagFor(StepDetector.class);
    private double baseline;
    private double lastStepTime;
    private boolean dualChannel;
    private final double[][] dpTable;

    public StepDetector(StepDetectedListener listener, boolean rotateOutput) {
        this.listener = listener;
        this.tracker = new HysteresisTracker(this);
        this.samples = new LinkedList<Extremum>();
        lastStepTime = 0;
        // Starts a third of gravity below zero, -3.27 with gravity 9.81; updateThreshold then
        // pulls it towards the depths of later negative runs.
        stepThreshold = -tracker.getGravity() / 3;
        this.dualChannel = false;
        // Reused by stepLikeness whenever both alignment dimensions fit in 20, so small alignments
        // allocate nothing.
        dpTable = new double[20][20];
        this.rotateOutput = rotateOutput;
    }

    /**
     * Marks the newest run as the end of a step if an earlier negative run in the current step
     * is deep and long enough.
     */
    private void markStepEnd() {
        int i = 0;
        // Midpoint time of the newest run; this local shadows the baseline field, which
        // isNearBaseline still reads.
        double baseline = (samples.getFirst().startTime + samples.getFirst().endTime) / 2;
        double correction = 1.0;

        samples.getFirst().endsStep = false;
        // When the newest run ends near the extrapolated baseline, the depth and length limits
        // below are relaxed to 40 percent.
        if (isNearBaseline(samples.getFirst()))
            correction = 0.4;

        for (Extremum e : samples) {
            if (i++ > 0) {
                if (e.endsStep) // finish if we found a marked step
                    break;

                // A candidate must be a negative run whose midpoint lies less than 0.4 before the
                // newest run's midpoint, at least half the scaled threshold deep and longer than
                // the scaled 0.075; the newest run's value must also exceed 1.5 times its depth.
                if (e.isNegative()
                    && baseline - (e.startTime + e.endTime) / 2 < 0.4
                    && e.value < stepThreshold * correction / 2
                    && samples.getFirst().value > -1.5 * e.value
                    && e.span() > 0.075 * correction)
                    samples.getFirst().endsStep = true;
            }
        }
    }

    /**
     * Updates the average threshold with a finished run (held in &param extremum)
     * @param extremum
     */
    private void updateThreshold(Extremum extremum) {
        if (extremum.value < 0
            && extremum.span() > 0.075) {
            // Exponential average with weight 0.1: from -3.27, a run with value -5 gives -3.27 *
            // 0.9 - 0.5 = -3.443. Only negative runs longer than 0.075 count.
            stepThreshold = stepThreshold * 0.9 + extremum.value * 0.1;
        }
    }

    /**
     * Aligns the runs before index e0 with the runs from e0 to e1 and rates how well they match.
     */
    double stepLikeness(int e0, int e1) {
        // points holds the newest e1 runs, index 0 newest; entries past the end of samples stay
        // null, so e1 must not exceed samples.size().
        Extremum[] points = new Extremum[e1];
        int i = 0;

        for (Extremum e : samples) {
            if (i < e1) {
                points[i++] = e;
            } else {
                break;
            }
        }


        double[][] memo;
        if (e0 + 1 > 20 || e1 - e0 + 1 > 20)
            memo = new double[e0 + 1][e1 - e0 + 1];
        else
            memo = dpTable;

        // memo[u][w] is the best score for aligning runs u..e0-1 with runs e0+w..e1-1; scores are
        // never positive, and 0 means a perfect match.
        memo[e0][e1 - e0] = 0;

        // Edge rows: once one side is used up, every remaining run of the other side is left
        // unmatched.
        for (i = e1 - 1; i >= e0; --i)
            memo[e0][i - e0] = segmentCost(points[i]) + memo[e0][i - e0 + 1];

        for (i = e0 - 1; i >= 0; --i)
            memo[i][e1 - e0] = segmentCost(points[i]) + memo[i + 1][e1 - e0];

        // Score of matching nothing at all, the worst possible alignment.
        double fill = memo[0][e1 - e0] + memo[e0][0];

        for (int u = e0 - 1; u >= 0; --u) {
            for (int v = e1 - 1; v >= e0; --v) {
                memo[u][v - e0] = Math.max(
                    segmentCost(points[u]) + memo[u + 1][v - e0],
                    segmentCost(points[v]) + memo[u][v - e0 + 1]
                );

                // Two runs may be paired only if the older one starts between 0.6 and 1.6 before
                // the younger one.
                if (points[v].startTime < points[u].startTime - 0.6
                    && points[v].startTime > points[u].startTime - 1.6) {
                    memo[u][v - e0] = Math.max(
                        memo[u][v - e0],
                        pairCost(points[u], points[v]) + memo[u + 1][v - e0 + 1]
                    );
                }
            }
        }

        // Gives 1 when the best alignment costs nothing, 0 when it is no better than leaving every
        // run unmatched.
        return 1 - memo[0][0] / fill;
    }

    /**
     * Cost of matching two runs. Runs of opposite sign cost as much as leaving both unmatched;
     * otherwise the squared relative differences of span and value are scaled by the mean span.
     * @param e
     * @param s
     * @return
     */
    public double pairCost(Extremum e, Extremum s) {
        // After this return the values share a sign or one is zero, so the divisor below is zero
        // only when both values are zero, which the guard skips.
        if (e.value < 0 && s.value > 0 || e.value > 0 && s.value < 0)
            return segmentCost(e) + segmentCost(s);

        double avgSpan = (e.span() + s.span()) / 2;
        if (avgSpan == 0) return 0;

        double wt = (e.span() - s.span()) / avgSpan;
        double wo = 0;

        if (e.value != 0 || s.value != 0)
            wo = (e.value - s.value) / (e.value + s.value) * 2;

        // Example: spans 0.5 and 0.3 with values -4 and -2 give wt 0.5, wo 0.667 and cost -(0.25 +
        // 0.444) * 0.4 = -0.278, far above the -12.8 for leaving both unmatched.
        return -(wt * wt * 1 + wo * wo * 1) * avgSpan;
    }

    /**
     * Called when the newest run in &member samples ends a step; emits the step
     * (and with dual channel the one before it) if it looks like a step.
     */
    public void emitStep() {
        // findBestLikeness also clears inner marks and sets dualChannel, so it must run before the
        // walk below.
        if (findBestLikeness() < 0) {
            return;
        }

        double min0 = Double.POSITIVE_INFINITY;
        double max0 = Double.NEGATIVE_INFINITY;
        double peak0 = 0, trough0 = 0, y0 = 0;
        double min1 = Double.POSITIVE_INFINITY;
        double max1 = Double.NEGATIVE_INFINITY;
        double peak1 = 0, trough1 = 0, y1 = 0;

        int n0 = 0;
        int n1 = 0;

        /* first negative run of each step */
        Extremum cluster0End = null;
        Extremum cluster1End = null;

        int stepCount = 0;
        LinearFitAccumulator fit0 = LinearFitAccumulator.obtain();
        LinearFitAccumulator fit1 = null;
        AverageAccumulator angles0 = AverageAccumulator.obtain();
        AverageAccumulator angles1 = null;
        if (dualChannel) {
            fit1 = LinearFitAccumulator.obtain();
            angles1 = AverageAccumulator.obtain();
        }

        // The newest run is marked, so stepCount 1 covers the newest step up to the previous mark,
        // and stepCount 2 covers the step before it.
        for (Extremum e : samples) {
            if (e.endsStep)
                ++stepCount;

            if (stepCount == 1) {
                // After the loop this holds the newest end plus the step's duration: newest end
                // 10.0 and oldest end 9.4 give 10.6, the expected end of the next step.
                baseline = samples.getFirst().endTime
                           + samples.getFirst().endTime
                           - e.endTime;
                angles0.merge(e.angles);
                fit0.merge(e.trail);

                min0 = Math.min(min0, e.startTime);
                max0 = Math.max(max0, e.endTime);
                // peak and trough start at 0, so peak is never negative and trough never positive.
                peak0 = Math.max(peak0, e.value);
                trough0 = Math.min(trough0, e.value);
                y0 += e.sum;

                n0 += e.count;
                if (cluster0End == null && e.value < 0)
                    cluster0End = e;
            } else if (stepCount == 2) {
                if (!dualChannel)
                    break;

                fit1.merge(e.trail);

                angles1.merge(e.angles);

                min1 = Math.min(min1, e.startTime);
                max1 = Math.max(max1, e.endTime);
                peak1 = Math.max(peak1, e.value);
                trough1 = Math.min(trough1, e.value);
                y1 += e.sum;

                n1 += e.count;

                if (cluster1End == null && e.value < 0)
                    cluster1End = e;
            }
        }

        // The older step is reported first so the listener receives steps in time order.
        if (dualChannel) {
            emitStepEvent(fit1, cluster1End, min1, max1, peak1, trough1, y1 / n1, angles1);
            fit1.release();
        }

        emitStepEvent(fit0, cluster0End, min0, max0, peak0, trough0, y0 / n0, angles0);
        fit0.release();
        trimSamples(); // keep runs up to the end of the previous step
    }

    /**
     * Drops all runs older than the second step end.
     */
    private void trimSamples() {
        int keepRuns = 0;
        for (Extremum e : samples) {
            if (keepRuns != 0
                && e.endsStep)
                break;
            keepRuns++;
        }

        // Removes from the tail until keepRuns + 1 runs remain, releasing each one to its pool;
        // with no second mark nothing is removed.
        for (int i = samples.size() - 1; i > keepRuns; --i)
            samples.removeLast().release();
    }

    @Override
    public void onVector(Vector3 vector) {}

    @Override
    public void onAngle(double phi) {
        tracker.feedAngle(phi);
    }

    @Override
    public void onSample(double time, double magnitude) {
        tracker.feedSample(time, magnitude);
    }

    @Override
    public void onAcceleration(double time, Vector3 accelerometer) {
        tracker.processSample(time, accelerometer.length());
    }

    @Override
    public void onExtremum(Extremum run) {
        updateThreshold(run);
        samples.addFirst(run);
        // The newest run can never have started 4 units before itself, and the second loop stops
        // at a marked tail, so the pruning never empties the list.
        markStepEnd();

        /** remove runs that started more than 4 units before the newest */
        while (samples.getLast().startTime < samples.getFirst().startTime - 4)
            samples.removeLast().release();

        /** drop unmarked runs beyond the newest three */
        while (samples.size() > 3
                && !samples.getLast().endsStep)
            samples.removeLast().release();

        if (listener != null
            && samples.getFirst().endsStep) {
            if (Config.geofenceDebug)
                Log.d(TAG, "end of step found at " + samples.getFirst().endTime + ", processing");

            emitStep();

            if (Config.geofenceDebug)
                Log.d(TAG, "end of step processed");
        }
    }

    void emitStepEvent(LinearFitAccumulator fit, Extremum firstNegativeRun, double start, double end,
                       double peak, double trough, double mean, AverageAccumulator angles) {
        Step step;

        if (rotateOutput) {
            Vector2 direction = fit.principalAxis();
            Vector2 centroid = firstNegativeRun.trail.centroid();
            // Turns the principal axis so that its dot product with the first negative run's trail
            // centroid is not positive.
            if (centroid.dot(direction) > 0) {
                Vector2 rev = direction.scale(-1);
                direction.recycle();
                direction = rev;
            }

            // Pooled vectors are recycled as soon as they are no longer read.
            centroid.recycle();
            step = new Step(StepProto.Type.SIDE_POCKET, direction.angle(),
                start, end - start, peak, trough, mean, angles.average());
            direction.recycle();
        } else {
            step = new Step(StepProto.Type.SIDE_POCKET,
                start, end - start, peak, trough, mean, angles.average());
        }

        listener.onStepDetected(step);
    }

    /**
     *
     * @return likeness of the best pair of step ends, or -1 if not a step at all
     */
    double findBestLikeness() {
        double likeness;
        double likelihood;
        int e0 = 0;
        int e1 = 0;

        // Starts at 0, so when there is no pair of marks the likelihood stays below the threshold
        // and the step is rejected.
        likelihood = 0.0;

        /** find the pair of step ends that looks best */
        for (Extremum outer : samples) {
            // Pairs two marked runs other than the newest, outer nearer than inner, and keeps the
            // best stepLikeness.
            if (e0 > 0
                && outer.endsStep) {
                int e1at = 0;
                for (Extremum inner : samples) {
                    if (e1at > e0
                        && inner.endsStep) {
                        likeness = stepLikeness(e0, e1at);
                        if (likelihood < likeness) {
                            likelihood = likeness;
                            // e1 takes the index of the outer run of the best pair.
                            e1 = e0;
                        }
                    }
                    e1at++;
                }
            }

            ++e0;
        }

        if (Config.geofenceDebug)
            Log.d(TAG, "stepLikeness: " + likelihood + ", threshold: " + 0.9);

        double likenessThreshold = 0.9;
        // A step ending near the extrapolated baseline needs a likeness of only 0.855.
        if (isNearBaseline(samples.getFirst()))
            likenessThreshold *= 0.95;

        if (likelihood > likenessThreshold) {
            e0 = 0;
            for (Extremum e : samples) {
                // Clears marks strictly between the newest run and index e1, merging those runs
                // into the current step.
                if (e0 >= 1 && e0 < e1)
                    e.endsStep = false;

                ++e0;
            }

            // The older step is reported as well only when its end differs from the last reported
            // step end.
            dualChannel = lastStepTime != samples.get(e1).endTime;
            lastStepTime = samples.getFirst().endTime;
        } else {
            if (Config.geofenceDebug)
                Log.d(TAG, "REJECTED");

            return -1;
        }

        return likelihood;
    }

    /**
     * Cost of leaving a run unmatched, proportional to its span.
     * @param e
     * @return
     */
    public double segmentCost(Extremum e) {
        // Example: a run of span 0.5 costs -8.
        return -2 * e.span() * 8;
    }

    private boolean isNearBaseline(Extremum sample) {
        // baseline is 0 until emitStep first sets it.
        return Math.abs(sample.endTime - baseline) < 0.2;
    }
}
