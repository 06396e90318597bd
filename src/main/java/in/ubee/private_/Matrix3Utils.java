/*
 * Handles 3x3 matrices kept as row-major nine-element double arrays drawn from MatrixPool, so
 * element (r, c) sits at index 3r + c. Callers hand each array back with release once they are
 * done with it.
 */
package in.ubee.private_;

public final class Matrix3Utils {
    /**
     * Multiplies the matrix by v as a column vector, each result component being one row dotted
     * with v; the identity matrix gives v's components back.
     */
    public static Vector3 transform(double[] m, Vector3 v) {
        return Vector3.obtain(v.x * m[0] + v.y * m[1] + v.z
                * m[2], v.x * m[3] + v.y * m[4] + v.z
                * m[5], v.x * m[6] + v.y * m[7] + v.z
                * m[8]);
    }

    public static void release(double[] matrix) {
        MatrixPool.getPool().release(matrix);
    }

    public static double[] obtain(double m00, double m01, double m02,
                                  double m10, double m11, double m12,
                                  double m20, double m21, double m22) {
        // Every entry is overwritten below, so values left in a reused pooled array never leak
        // out.
        double[] matrix = (double[]) MatrixPool.getPool().acquire();

        matrix[0] = m00;
        matrix[1] = m01;
        matrix[2] = m02;

        matrix[3] = m10;
        matrix[4] = m11;
        matrix[5] = m12;

        matrix[6] = m20;
        matrix[7] = m21;
        matrix[8] = m22;

        return matrix;
    }

    public static double[] fromRows(Vector3 u1, Vector3 u2, Vector3 u3) {
        return obtain(
                u1.x, u1.y, u1.z,
                u2.x, u2.y, u2.z,
                u3.x, u3.y, u3.z);
    }
}
