package in.ubee.private_;

import java.util.Locale;

/**
 * Mutable 3D vector. Operations that return a vector acquire it from the shared pool, and the
 * caller owns and recycles it.
 */
public class Vector3 implements Cloneable {
	
	protected double x;
	protected double y;
	protected double z;

	protected Vector3() {

		this.set(0.0, 0.0, 0.0);
	}

	public static Vector3 obtain(final double x, final double y, final double z) {

		final Vector3 vector = (Vector3)Vector3PoolHolder.getInstance().acquire();
		vector.set(x, y, z);
		return vector;
	}

	public Vector3 scale(final double scalar) {

		return Vector3.obtain(
				this.x*scalar,
				this.y*scalar,
				this.z*scalar);
	}
	
	public void recycle(){
		
		// NaN makes any later read through a stale reference visible, as in Vector2.
		this.set(Double.NaN, Double.NaN, Double.NaN);
		Vector3PoolHolder.getInstance().release(this);
	}

	protected void copyFrom(final Vector3 vector) {

		this.x = vector.x;
		this.y = vector.y;
		this.z = vector.z;
	}

	public double getX() {
	
		return this.x;
	}
	
	/**
	 * Sum of two vectors.
	 *
	 * @param v Other vector.
	 * @return A new pool-enabled vector.
	 */
	public Vector3 add(final Vector3 v) {
	
		return Vector3.obtain(this.x+v.x, this.y+v.y, this.z+v.z);
	}

	protected void set(final double x, final double y, final double z) {
	
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double getY() {
	
		return this.y;
	}

	public Vector3 subtract(final Vector3 v) {
		
		return Vector3.obtain(this.x-v.x, this.y-v.y, this.z-v.z);
	}

	public double getZ() {
	
		return this.z;
	}

	/**
	 * Compute cross product between two vectors.
	 *
	 * @param v The other vector.
	 */
	public Vector3 cross(final Vector3 v) {

		// x cross y gives z: (1,0,0) x (0,1,0) = (0,0,1).
		return Vector3.obtain(
				this.y*v.z - this.z*v.y,
				this.z*v.x - this.x*v.z,
				this.x*v.y - this.y*v.x);
	}
	
	/**
	 * Get the length of this vector.
	 *
	 * @return The length.
	 */
	public double length() {

		return Math.sqrt(this.x*this.x + this.y*this.y + this.z*this.z);
	}
	
	/**
	 * Dot product.
	 *
	 * @param v Other vector.
	 */
	public double dot(final Vector3 v) {

		return this.x*v.x + this.y*v.y + this.z*v.z;
	}
	
	public Vector3 normalize() {

		final double length = this.length();
		// For a zero vector the result is this same instance, not a pooled copy.
		if (length != 0) {
			return Vector3.obtain(
				this.x/length,
				this.y/length,
				this.z/length);
		}
		else {
			return this;
		}
	}
	
	/**
	 * Project this vector onto another. If the other vector is zero, it is returned.
	 *
	 * @param projectee Vector to project unto.
	 */
	public Vector3 project(final Vector3 projectee) {

		// Projecting (2,3,0) onto (1,0,0) gives d = 1 and dot = 2, so the result is (2,0,0). For a
		// zero projectee the argument itself is returned.
		final double d = projectee.dot(projectee);
		if (d != 0.0) {
			return projectee.scale(this.dot(projectee) / d);
		}
		else {
			return projectee;
		}
	}
	
	/**
	 * Get the angle between vectors.
	 *
	 * @param v The other vector.
	 * @return The angle in radians.
	 */
	public double angle(final Vector3 v) {

		// Rounding can push dot just outside [-1, 1], where acos is undefined, so it is clamped. A
		// zero-length vector makes dot NaN, which fails both tests and gives NaN.
		double dot = this.dot(v) / (this.length() * v.length());
		if (dot > 1.0) {
			return 0.0;
		}
		else if (dot < -1.0) {
			return Math.PI;
		}
		else {
			return Math.acos(dot);
		}
	}
	
	void normalizeInPlace() {

		final Vector3 normalized = this.normalize();
		// A zero vector is its own result, which stays in use here.
		if (normalized != this) {
			this.copyFrom(normalized);
			normalized.recycle();
		}
	}

	/**
	 * Create an independent copy of this vector instance, acquired from the pool.
	 *
	 * @return The vector.
	 */
	public Vector3 copy() {

		return Vector3.obtain(this.x, this.y, this.z);
	}

	/**
	 * Clone method.
	 *
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() {

		return this.copy();
	}

	/**
	 * ToString method.
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {

		// Locale.US keeps '.' as the decimal separator.
		return String.format(Locale.US, "(%10.6f,%10.6f,%10.6f)", this.x, this.y, this.z);
	}
}
