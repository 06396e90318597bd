/*
 * Single-method callback through which every sensor sample is delivered.
 */
package in.ubee.private_;

/**
 * Receives every sample SensorCollector reads; the receiver recycles it.
 */
public interface SensorSampleListener {
    void onSensorSample(SensorSample sample);
}
