package in.ubee.private_;

/**
 * A vector in 3D space smoothed over time with a low pass filter.
 */
public class SmoothedVector3 {
	
	/**
	 * The time constant.
	 */
	private final double timeConstant;
	
	/**
	 * The previous low pass filter time.
	 */
	private double lastTime;

	/**
	 * The vector value.
	 */
	private final Vector3 value;

	/**
	 * Constructor.
	 *
	 * @param timeConstant The time constant.
	 */
	public SmoothedVector3(final double timeConstant) {
	
		this.timeConstant = timeConstant;
		this.lastTime = 0;
		// This instance is returned by getValue and changed in place by every update.
		this.value = Vector3.obtain(0, 0, 0);
	}
	
	/**
	 * Getter for the value field.
	 *
	 * @return The vector value.
	 */
	public Vector3 getValue() {
	
		return this.value;
	}

	/**
	 * Low pass filter a vector.
	 *
	 * @param value The vector value.
	 * @param timestamp The timestamp.
	 */
	public void update(final Vector3 value, final double timestamp) {
	
		// lastTime starts at 0, so the first update uses the whole timestamp as dt.
		double dt = timestamp - this.lastTime;
		this.lastTime = timestamp;
		
		//alpha is calculated to be 0.0 when dt = 0
	    double alpha = dt / (this.timeConstant + dt);
	    this.value.x = (1 - alpha) * this.value.x + alpha * value.x;
	    this.value.y = (1 - alpha) * this.value.y + alpha * value.y;
	    this.value.z = (1 - alpha) * this.value.z + alpha * value.z;
	}
}
