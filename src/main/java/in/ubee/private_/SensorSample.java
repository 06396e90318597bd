package in.ubee.private_;

/**
 * One reading from a motion or proximity sensor, reused through SensorSamplePool.
 */
public class SensorSample {

    private float x;
    private float y;
    private float z;
    private double timestamp;
    private int sensorType;

    /**
     * Creates an empty sensor sample.
     */
    SensorSample() {}

    /**
     * Gets an instance of the Sensor Sample object from the pool.
     *
     * @return a recycled instance.
     */
    public static SensorSample obtain() {
        // Fields are not cleared. A recycled sample keeps old values until they are set again.
        return (SensorSample) SensorSamplePool.getPool().acquire();
    }

    public void setTimestamp(double timestamp) {
        this.timestamp = timestamp;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setSensorType(int sensorType) {
        this.sensorType = sensorType;
    }

    /**
     * Sends this object to global pool to be reused.
     */
    public void recycle() {
        // The caller must not use this sample after releasing it.
        SensorSamplePool.getPool().release(this);
    }

    public void setY(float y) {
        this.y = y;
    }

    public Vector3 toVector() {
        return Vector3.obtain(this.x, this.y, this.z);
    }

    public void setZ(float z) {
        this.z = z;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public double getTimestamp() {
        return timestamp;
    }

    public int getSensorType() {
        return sensorType;
    }
}
