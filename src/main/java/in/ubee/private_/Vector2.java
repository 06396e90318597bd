package in.ubee.private_;

import java.util.Locale;

/**
 * A vector in 2D space, especially useful to represent spatial quantities
 * like position, velocity, acceleration, etc. 
 * Pool-enabled mutable implementation.
 */
public class Vector2 implements Cloneable {

	/**
	 * The x and y vector components.
	 */
	private double x, y;

	/**
	 * Constructor.
	 * Use static factory method.
	 */
	protected Vector2() {

		this.set(0.0, 0.0);
	}

	/**
	 * Constructor.
	 *
	 * @param x The x coordinate.
	 * @param y The y coordinate.
	 */
	public Vector2(final double x, final double y) {

		this.set(x, y);
	}

	/**
	 * Obtain a new object from the pool or construct one if none is available.
	 *
	 * @param x The x component.
	 * @param y The y component.
	 * @return A pool-enabled vector.
	 */
	public static Vector2 obtain(final double x, final double y) {

		// The cast holds because the Vector2 pool's factory only builds Vector2. acquire never
		// returns null, since an empty pool creates a new instance.
		final Vector2 vector = (Vector2)Vector2PoolHolder.getInstance().acquire();
		vector.set(x, y);
		return vector;
	}
	
	/**
	 * Sum of two vectors.
	 *
	 * @param v Other vector.
	 * @return A new pool-enabled vector.
	 */
	public Vector2 add(final Vector2 v) {

		// The result comes from the pool and belongs to the caller, who should recycle it. The
		// same holds for scale, subtract and copy.
		return Vector2.obtain(this.x+v.x, this.y+v.y);
	}

	/**
	 * Recycle this object as much as possible.
	 */
	public void recycle() {

		// Setting NaN first makes any later read through a stale reference show NaN. A vector
		// built with the public constructor also enters the pool here.
		this.set(Double.NaN, Double.NaN);
		Vector2PoolHolder.getInstance().release(this);
	}

	/**
	 * Set the value of the y field.
	 *
	 * @param y The y vector component.
	 */
	public void setY(double y) {
	
		this.y = y;
	}

	/**
	 * Scale this vector i.e. multiply it by a scalar.
	 *
	 * @param scalar Scalar value.
	 * @return A new pool-enabled vector.
	 */
	public Vector2 scale(final double scalar) {

		return Vector2.obtain(
				this.x*scalar,
				this.y*scalar);
	}

	/**
	 * Subtract the another vector from this vector
	 *
	 * @param v Other vector
	 * @return A new pool-enabled vector.
	 */
	public Vector2 subtract(final Vector2 v) {
	
		return Vector2.obtain(this.x-v.x, this.y-v.y);
	}
	
	/**
	 * Create a DeadReckoningSession protocol buffer from this vector.
	 *
	 * @return The protocol buffer.
	 */
	public DeadReckoningSession toProto() {

		// Only x and y are set on the builder.
		return DeadReckoningSession.newBuilder()
			.setX(this.x)
			.setY(this.y)
			.build();
	}

	/**
	 * Set a new vector value directly.
	 *
	 * @param x The x component.
	 * @param y The y component.
	 */
	public void set(final double x, final double y) {

		this.x = x;
		this.y = y;
	}

	/**
	 * Getter for the x field.
	 *
	 * @return The x vector component.
	 */
	public double getX() {

		return this.x;
	}

	/**
	 * Dot product.
	 *
	 * @param v Other vector.
	 */
	public double dot(final Vector2 v) {

		return this.x*v.x + this.y*v.y;
	}
	
	/**
	 * Scale this vector i.e. multiply it by a scalar.
	 *
	 * @param scalar Scalar value.
	 * @return This vector.
	 */
	public Vector2 scaleInPlace(final double scalar) {

		this.x *= scalar;
		this.y *= scalar;
		return this;
	}

	/**
	 * Getter for the y field.
	 *
	 * @return The y vector component.
	 */
	public double getY() {

		return this.y;
	}

	/**
	 * Divide each component by a scalar (in place).
	 *
	 * @param scalar Scalar value.
	 * @return This vector.
	 */
	public Vector2 divideInPlace(final double scalar) {

		// A scalar of 0 gives infinite or NaN components, following double division.
		this.x /= scalar;
		this.y /= scalar;
		return this;
	}

	/**
	 * Get the length of this vector.
	 *
	 * @return The length.
	 */
	public double length() {

		return Math.sqrt(this.x*this.x + this.y*this.y);
	}
	
	/**
	 * Rotate this vector by the given angle in radians (in place).
	 *
	 * @param angle The angle in radians.
	 */
	public void rotateInPlace(double angle){
		double c = Math.cos(angle);
		double s = Math.sin(angle);
		// Both results are computed before assigning, so yy still uses the original x. A positive
		// angle turns counterclockwise: (1,0) by pi/2 gives (0,1).
		double xx = this.x*c - this.y*s;
		double yy = this.y*c + this.x*s;
		this.x = xx;
		this.y = yy;
	}

	/**
	 * Normalize this vector (get a unity length equivalent vector). If the vector
	 * has zero length, this instance is returned; otherwise a new pool-enabled
	 * vector is returned.
	 */
	public Vector2 normalize() {

		final double length = this.length();
		// For a zero vector the result is this same instance, so check identity before recycling
		// the result.
		if (length != 0) {
			return Vector2.obtain(
				this.x/length,
				this.y/length);
		}
		else {
			return this;
		}
	}

	/**
	 * Get the angle of this vector in rad in relation to the positive x-axis.
	 *
	 * @return The angle in radians.
	 */
	public double angle() {
	
		// atan2 returns a value in (-pi, pi].
		return Math.atan2(this.y, this.x);
	}

	/**
	 * Get the complement angle of this vector in rad in relation to the positive y-axis.
	 *
	 * @return The angle in radians.
	 */
	public double complementAngle() {

		// Arguments are swapped, so the angle runs from +y toward +x: (1,0) gives pi/2 and (0,1)
		// gives 0.
		return Math.atan2(this.x, this.y);
	}
	
	/**
	 * Create an independent copy of this vector instance, acquired from the pool.
	 *
	 * @return The vector.
	 */
	public Vector2 copy() {

		return Vector2.obtain(this.x, this.y);
	}

	/**
	 * Clone method.
	 *
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() {

		// This returns a pooled copy instead of calling super.clone, so CloneNotSupportedException
		// never arises.
		return this.copy();
	}

	/**
	 * ToString method.
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {

		// Locale.US keeps '.' as the decimal separator whatever the device locale.
		return String.format(Locale.US, "(%10.6f,%10.6f)", this.x, this.y);
	}
}
