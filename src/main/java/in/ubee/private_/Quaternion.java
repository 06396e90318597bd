/*
 * Quaternion arithmetic for 3D rotations, with w as the scalar part and x, y, z as the vector
 * part. Instances come from a shared pool, and every factory and operation returns a new pooled
 * quaternion rather than changing its operands. Temporary Vector3 values made along the way are
 * recycled before returning. Callers release quaternions with recycle and matrices from toMatrix
 * with Matrix3Utils.release. toMatrix and fromMatrix share one row-major layout, so a unit
 * quaternion converted there and back gives the same rotation.
 */
package in.ubee.private_;

import java.util.Locale;

public class Quaternion implements Cloneable {

    protected Quaternion() {
        this(1, 0, 0, 0);
    }

    public static Quaternion identity() {
        Quaternion quaternion = (Quaternion) QuaternionPoolHolder.getInstance().acquire();
        quaternion.set(1, 0, 0, 0);
        return quaternion;
    }

    /**
     * Creates quaternion from rotation vector.
     * @param dx X component of rotation vector (in radians)
     * @param dy Y component of rotation vector (in radians)
     * @param dz Z component of rotation vector (in radians)
     * @return Quaternion constructed from rotation vector
     */
    public static Quaternion fromRotationVector(double dx, double dy, double dz) {
        // The vector's length is the rotation angle and the vector itself is the axis, which
        // fromAxisAngle normalizes; for (0, 0, π) this gives w = cos(π/2) = 0 and z = 1.
        double angle = Math.sqrt((dx * dx) + (dy * dy) + (dz * dz));
        Vector3 vector = Vector3.obtain(dx, dy, dz);
        Quaternion quat = fromAxisAngle(vector, angle);
        vector.recycle();
        return quat;
    }

    /**
     * Creates a quaternion from its components.
     *
     * @param w Scalar component.
     * @param x Vector component.
     * @param y Vector component.
     * @param z Vector component.
     * @return New quaternion.
     */
    public static Quaternion obtain(double w, double x, double y, double z) {
        Quaternion quaternion = (Quaternion) QuaternionPoolHolder.getInstance().acquire();
        quaternion.set(w, x, y, z);
        return quaternion;
    }

    /**
     * Creates a quaternion from its scalar and vector parts.
     *
     * @param scalar Scalar component.
     * @param vector Vector component.
     * @return New quaternion.
     */
    public static Quaternion fromScalarVector(double scalar, Vector3 vector) {
        Quaternion quaternion = (Quaternion) QuaternionPoolHolder.getInstance().acquire();
        quaternion.setScalarVector(scalar, vector);
        return quaternion;
    }

    public static Quaternion fromAxisAngle(Vector3 axis, double angle) {
        Quaternion quaternion;
        double norm = axis.length();
        // A zero-length axis would divide by zero below, so it gives the identity, as does a zero
        // angle.
        if (norm == 0 || angle == 0) {
            quaternion = Quaternion.obtain(1, 0, 0, 0);
        }
        else {
            Vector3 vec = axis.scale(Math.sin(angle/2.0) / norm);
            quaternion = fromScalarVector(Math.cos(angle/2.0), vec);
            vec.recycle();
        }
        return quaternion;
    }

    public static Quaternion fromMatrix(double[] base) {
        double qw, qx, qy, qz;
        int opt = 0;

        // T1 is the trace; for the identity matrix T1 = 3 and the others are -1, so case 0 gives w
        // = sqrt(4)/2 = 1 and x = y = z = 0.
        double T1 = base[0] + base[4] + base[8];
        double T2 = base[0] - base[4] - base[8];
        double T3 = -base[0] + base[4] - base[8];
        double T4 = -base[0] - base[4] + base[8];

        // Picks the largest of the four terms; its component is sqrt(1 + T) / 2
        if (T1 < T2) {
            opt = 1;
            T1 = T2;
        }
        if (T1 < T3) {
            opt = 2;
            T1 = T3;
        }
        if (T1 < T4) {
            opt = 3;
            T1 = T4;
        }

        // Taking the largest term keeps the 4 * T1 divisors in the cases below as far from zero as
        // possible.
        T1 = Math.sqrt(1 + T1) / 2.0;

        switch(opt) {
            case 0:
                qx = (base[5] - base[7]) / (4 * T1);
                qy = (base[6] - base[2]) / (4 * T1);
                qz = (base[1] - base[3]) / (4 * T1);
                qw = T1;
                break;

            case 1:
                qx = T1;
                qy = (base[1] + base[3]) / (4 * T1);
                qz = (base[2] + base[6]) / (4 * T1);
                qw = (base[5] - base[7]) / (4 * T1);
                break;

            case 2:
                qx = (base[1] + base[3]) / (4 * T1);
                qy = T1;
                qz = (base[5] + base[7]) / (4 * T1);
                qw = (base[6] - base[2]) / (4 * T1);
                break;

            default:
                qx = (base[2] + base[6]) / (4 * T1);
                qy = (base[5] + base[7]) / (4 * T1);
                qz = T1;
                qw = (base[1] - base[3]) / (4 * T1);
                break;
        }
        return Quaternion.obtain(qw, qx, qy, qz);
    }

    /**
     * Scales the rotation angle by r and raises the norm to the power r; for the 180° turn (0, 0,
     * 0, 1) and r = 0.5, halfAngle is π/2 and the result is (cos π/4, 0, 0, sin π/4), a 90° turn.
     */
    public Quaternion pow(double r) {
        double halfAngle = getAngle() / 2.0f;
        Vector3 vec = getVector();
        vec.normalizeInPlace();
        double norm = Math.pow(getNorm(), r);
        Vector3 scaled = vec.scale(norm * Math.sin(r * halfAngle));
        Quaternion quat = fromScalarVector(norm * Math.cos(r * halfAngle), scaled);
        vec.recycle();
        scaled.recycle();
        return quat;
    }

    /**
     * Hamilton product this * rhs: the scalar is w·rhs.w - u·v and the vector is w·v + rhs.w·u +
     * u×v. The cross product makes the order matter, so i * j = k while j * i = -k.
     */
    public Quaternion multiply(Quaternion rhs) {
        Vector3 u = getVector();
        Vector3 v = rhs.getVector();

        Vector3 wv = v.scale(w);
        Vector3 vw = u.scale(rhs.w);
        Vector3 uxv = u.cross(v);

        Vector3 wvuv = wv.add(vw);
        Vector3 p = wvuv.add(uxv);

        double q = (w * rhs.w) - u.dot(v);

        // p's components are copied into the new quaternion, so all seven temporaries can be
        // recycled afterwards.
        Quaternion quaternion = fromScalarVector(q, p);
        u.recycle();
        v.recycle();
        wv.recycle();
        vw.recycle();
        uxv.recycle();
        wvuv.recycle();
        p.recycle();
        return quaternion;
    }

    /**
     * Filling the fields with NaN before the quaternion goes back to the pool makes any later use
     * of a released quaternion show up as NaN instead of stale values.
     */
    public void recycle() {
        set(Double.NaN, Double.NaN, Double.NaN, Double.NaN);
        QuaternionPoolHolder.getInstance().release(this);
    }

    protected void set(double w, double x, double y, double z) {
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    protected void setScalarVector(double w, Vector3 vector) {
        this.w = w;
        this.x = vector.x;
        this.y = vector.y;
        this.z = vector.z;
    }

    /**
     * Builds the row-major rotation matrix in a pooled array that the caller must release; the 1 -
     * 2(...) diagonal terms assume a unit quaternion.
     */
    public double[] toMatrix() {
        return Matrix3Utils.obtain(
                    1 - 2*y*y - 2*z*z,
                    2*x*y + 2*z*w,
                    2*x*z - 2*y*w,

                    2*x*y - 2*z*w,
                    1 - 2*x*x - 2*z*z,
                    2*y*z + 2*x*w,

                    2*x*z + 2*y*w,
                    2*y*z - 2*x*w,
                    1 - 2*x*x - 2*y*y);
    }

    /**
     * Returns a pooled copy through copy() rather than using Object.clone.
     */
    public Object clone() {
        return copy();
    }

    /**
     * Equals the second row of toMatrix.
     */
    public Vector3 getI() {
        return Vector3.obtain(
                2*x*y - 2*z*w,
                1 - 2*x*x - 2*z*z,
                2*y*z + 2*x*w
        );
    }

    /**
     * Equals the third row of toMatrix.
     */
    public Vector3 getJ() {
        return Vector3.obtain(
                2*x*z + 2*y*w,
                2*y*z - 2*x*w,
                1 - 2*x*x - 2*y*y
        );
    }

    protected Quaternion(double w, double x, double y, double z) {
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3 getVector() {
        return Vector3.obtain(x, y, z);
    }

    public double getNorm() {
        return Math.sqrt((w * w) + (x * x) + (y * y) + (z * z));
    }

    /**
     * Rotation angle in radians, taken from w = norm · cos(angle/2); the identity gives acos(1) ·
     * 2 = 0.
     */
    public double getAngle() {
        double norm = getNorm();
        return Math.acos(w / norm) * 2;
    }

    /**
     * Negates the vector part; for a unit quaternion this is the inverse rotation.
     */
    public Quaternion conjugate() {
        return Quaternion.obtain(w, x*-1, y*-1, z*-1);
    }

    public Quaternion copy() {
        return Quaternion.obtain(w, x, y, z);
    }

    /**
     * Locale.US keeps '.' as the decimal separator whatever the device locale.
     */
    public String toString() {
        return String.format(Locale.US, "(%10.6f,%10.6f,%10.6f,%10.6f)", w, x, y, z);
    }

    private double w;
    private double x;
    private double y;
    private double z;
}
