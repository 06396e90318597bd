package in.ubee.private_;

/**
 * Running sum and count for a mean. Adding 2 and 4 gives 3.0.
 */
public class AverageAccumulator {

    private double total;
    private int count;

    /**
     * Creates an initial state average accumulator instance.
     */
    AverageAccumulator() {
        reset();
    }

    /**
     * Gets an instance of the average accumulator object from the pool.
     *
     * @return a recycled instance.
     */
    public static AverageAccumulator obtain() {
        AverageAccumulator object = (AverageAccumulator) AccumulatorPool.getPool().acquire();

        // Reset because a recycled instance keeps its old sum and count.
        object.reset();

        return object;
    }

    /**
     * Returns an instance of this class to the global pool so that it can be used later
     * instead of creating a new object.
     */
    public void recycle() {
        AccumulatorPool.getPool().release(this);
    }

    public void add(double value) {
        total += value;
        count++;
    }

    /**
     * Adds the other's sum and count; the other accumulator is left unchanged.
     */
    public void merge(AverageAccumulator other) {
        total += other.total;
        count += other.count;
    }

    /**
     * Resets the state of this accumulator.
     */
    public void reset() {
        total = 0.d;
        count = 0;
    }

    /**
     * Calculates the average.
     *
     * @return the average value
     */
    public double average() {
        // With nothing added, this is 0.0 / 0, which is NaN.
        return (total / count);
    }
}
