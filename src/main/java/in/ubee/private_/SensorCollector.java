/*
 * Streams accelerometer, magnetometer, gyroscope and proximity readings to a SensorSampleListener.
 * start makes a new background thread and posts RegisterSensorsTask, which marks the collector
 * running and registers each present sensor with callbacks on that thread. onSensorChanged copies
 * each event into a pooled SensorSample and passes it on. stop unregisters the sensors and stops
 * the thread, and an uncaught exception on the thread goes to errorHandler before stopping.
 */
package in.ubee.private_;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorCollector implements SensorEventListener, Thread.UncaughtExceptionHandler {
    final SensorManager sensorManager;
    /**
     * getDefaultSensor returns null when the device lacks a sensor, and each use of these fields
     * checks for null.
     */
    final Sensor accelerometer;
    final Sensor gyroscope;
    final Sensor magnetometer;
    final Sensor proximitySensor;
    BackgroundThread handler;
    /**
     * Set by RegisterSensorsTask; until it is true, stop does nothing, and that includes not
     * stopping the thread.
     */
    boolean running;
    private final SensorSampleListener listener;
    private IndoorLocationManager errorHandler;

    public SensorCollector(Context context, SensorSampleListener listener, IndoorLocationManager errorHandler) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        this.listener = listener;
        running = false;
        this.errorHandler = errorHandler;
    }

    public void start() {
        // Each start creates a fresh thread and overwrites handler.
        handler = new BackgroundThread("Ubee Sensor Event Manager", this);
        handler.start();
        handler.post(new RegisterSensorsTask(this));
    }

    public void stop() {
        if (running) {
            running = false;

            if (accelerometer != null)
                sensorManager.unregisterListener(this, accelerometer);

            if (magnetometer != null)
                sensorManager.unregisterListener(this, magnetometer);

            if (gyroscope != null)
                sensorManager.unregisterListener(this, gyroscope);

            if (proximitySensor != null)
                sensorManager.unregisterListener(this, proximitySensor);

            if (handler != null)
                handler.stop();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event != null) {
            // Transforming timestamp in nanoseconds to seconds
            double timestamp = event.timestamp * 1.0 / 1E09;
            // The sample comes from a pool and is handed to the listener; this class keeps no
            // reference to it.
            SensorSample sensorData = SensorSample.obtain();

            sensorData.setSensorType(event.sensor.getType());
            sensorData.setTimestamp(timestamp);

            // Motion sensors fill x, y and z. Proximity fills only x, so its y and z keep whatever
            // the pooled object already held.
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    sensorData.setX(event.values[0]);
                    sensorData.setY(event.values[1]);
                    sensorData.setZ(event.values[2]);
                    break;
                case Sensor.TYPE_GYROSCOPE:
                    sensorData.setX(event.values[0]);
                    sensorData.setY(event.values[1]);
                    sensorData.setZ(event.values[2]);
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    sensorData.setX(event.values[0]);
                    sensorData.setY(event.values[1]);
                    sensorData.setZ(event.values[2]);
                    break;
                case Sensor.TYPE_PROXIMITY:
                    sensorData.setX(event.values[0]);
                    break;
            }
            listener.onSensorSample(sensorData);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (errorHandler != null)
            errorHandler.uncaughtException(thread, ex);

        stop();
    }
}
