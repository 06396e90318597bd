package in.ubee.private_;

/**
 * <p/>
 * Accumulates points (x,y) in the plane and provides basic statistical
 * information about the resulting point set. This is used to calculate
 * the center (average), covariance matrix, and eigenvalues of data.
 * <p/>
 * <p/>
 * Class instances are obtained using the factory method
 * {@link #obtain()}. An object is returned to the pool
 * using {@link #release()}.
 */
public class LinearFitAccumulator {
    /**
     * Finds the eigenvalues of a 2x2 matrix of doubles.
     *
     * @param matrix A 2x2 matrix.
     * @return An array of eigenvalues.
     */
    static double[] eigenvalues(final double[] matrix) {
        // The result is ordered ascending, so index 1 holds the larger value. For symmetric input
        // the root's argument is never negative. Example: {2,0,0,1} gives halfTrace 1.5, det 2,
        // root 0.5, result {1, 2}.
        final double halfTrace = (matrix[0] + matrix[3]) / 2.0;
        final double det = matrix[0] * matrix[3] - matrix[1] * matrix[2];

        final double discriminant = Math.sqrt(halfTrace * halfTrace - det);
        final double lambda1 = halfTrace - discriminant;
        final double lambda2 = halfTrace + discriminant;
        return new double[]{lambda1, lambda2};
    }

    /**
     * Finds a unit eigenvector of a 2x2 matrix for the given eigenvalue.
     */
    static Vector2 eigenVectorFor(final double[] matrix, final double eigenvalue) {
        final double a_v1 = matrix[0] - eigenvalue;
        final double a_v2 = matrix[1];
        final double b_v1 = matrix[2];
        final double b_v2 = matrix[3] - eigenvalue;

        Vector2 solution;
        // Uses the row with the larger norm, which is numerically stabler. A vector perpendicular
        // to row (r1, r2) is (r2, -r1).
        if (b_v1 * b_v1 + b_v2 * b_v2 > a_v1 * a_v1 + a_v2 * a_v2) {
            solution = new Vector2(b_v2, -b_v1).normalize();
        }
        else {
            solution = new Vector2(a_v2, -a_v1).normalize();
        }
        return solution;
    }

    /**
     * Obtains a mutable instance of this class from the pool.
     *
     * @return An instance of {@link LinearFitAccumulator}.
     */
    public static LinearFitAccumulator obtain() {
        // The reset clears sums left by the previous user of this pooled object.
        final LinearFitAccumulator lfa = (LinearFitAccumulator) LinearFitPool.getPool().acquire();
        lfa.reset();
        return lfa;
    }

    /**
     * Returns an object to the pool.
     */
    public void release() {
        LinearFitPool.getPool().release(this);
    }

    /**
     * Adds a given (x,y) point to point set, updating accumulators given the new data.
     *
     * @param x x-coordinate of an (x,y) point
     * @param y y-coordinate of an (x,y) point
     */
    public void add(final double x, final double y) {
        sumX += x;
        sumXX += x * x;
        sumY += y;
        sumYY += y * y;
        sumXY += x * y;

        // Only running sums are kept, so memory stays constant however many points are added.
        count++;
    }

    /**
     * Merges values from the give accumulator into this accumulator.
     *
     * @param other the accumulator to merge with this accumulator.
     */
    public void merge(final LinearFitAccumulator other) {
        sumX += other.sumX;
        sumXX += other.sumXX;
        sumY += other.sumY;
        sumYY += other.sumYY;
        sumXY += other.sumXY;

        count += other.count;
    }

    /**
     * Reset accumulator.
     */
    public void reset() {
        sumX = 0.0;
        sumXX = 0.0;
        sumY = 0.0;
        sumYY = 0.0;
        sumXY = 0.0;

        count = 0;
    }

    /**
     * Finds the centroid of the points collected in this accumulator.
     *
     * @return The center (centroid) of the point set.
     */
    public Vector2 centroid() {
        // With no points this divides 0 by 0 and yields NaN.
        return Vector2.obtain(sumX / count, sumY / count);
    }

    /**
     * Finds the covariance matrix of the points collected in this accumulator.
     *
     * @return The 2x2 covariance matrix that describes the point set.
     */
    public double[] covariance() {
        final double xmean = sumX / count;
        final double ymean = sumY / count;

        // These are the expanded forms of Σ(x-x̄)², Σ(x-x̄)(y-ȳ) and Σ(y-ȳ)², not divided by
        // count. This scales the eigenvalues but leaves the axes unchanged. Example: points (0,0)
        // and (2,0) give a1 = 4 - 4 + 2 = 2.
        final double a1 = sumXX - 2 * sumX * xmean + xmean * xmean * count;
        final double a2 = sumXY - sumX * ymean - sumY * xmean + xmean * ymean * count;
        final double a4 = sumYY - 2 * sumY * ymean + ymean * ymean * count;

        return new double[]{a1, a2, a2, a4};
    }

    /**
     * Finds the principal axes given the covariance matrix of the points collected in this accumulator.
     *
     * @return The principal axes (major eigenvector) of the points collected in this accumulator.
     */
    public Vector2 principalAxis() {
        final double[] matrix = covariance();
        final double[] eigenvalues = eigenvalues(matrix);
        // The last eigenvalue is the larger one, giving the major axis.
        return eigenVectorFor(matrix, eigenvalues[eigenvalues.length - 1]);
    }

    /**
     * Protected so that instances come from the pool factory via obtain().
     */
    protected LinearFitAccumulator() {
        reset();
    }


    private double sumX;
    private double sumXX;
    private double sumY;
    private double sumYY;
    private double sumXY;

    private int count;
}
