/*
 * Runs on the sensor thread and subscribes the owning SensorCollector to each sensor it found,
 * with events delivered on the collector's background handler. Accelerometer, magnetometer and
 * gyroscope use the fastest rate, and proximity uses the normal rate.
 */
package in.ubee.private_;

import android.hardware.SensorManager;

class RegisterSensorsTask implements Runnable {

    final SensorCollector owner;

    RegisterSensorsTask(SensorCollector sensorCollector) { this.owner = sensorCollector; }

    @Override
    public void run() {
        // Set before registering, because SensorCollector.stop unregisters only while running is
        // true.
        owner.running = true;

        // A null field means the device has no such sensor, so that registration is skipped.
        if (owner.accelerometer != null)
            owner.sensorManager.registerListener(
                owner,
                owner.accelerometer,
                SensorManager.SENSOR_DELAY_FASTEST,
                owner.handler.getHandler()
            );

        if (owner.magnetometer != null)
            owner.sensorManager.registerListener(
                owner,
                owner.magnetometer,
                SensorManager.SENSOR_DELAY_FASTEST,
                owner.handler.getHandler()
            );

        if (owner.gyroscope != null)
            owner.sensorManager.registerListener(
                owner,
                owner.gyroscope,
                SensorManager.SENSOR_DELAY_FASTEST,
                owner.handler.getHandler()
            );

        if (owner.proximitySensor != null)
            owner.sensorManager.registerListener(
                owner,
                owner.proximitySensor,
                SensorManager.SENSOR_DELAY_NORMAL,
                owner.handler.getHandler()
            );
    }
}
