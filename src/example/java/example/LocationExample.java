/*
 * Drives the location calls against a simulated phone. It sets the access points the phone hears,
 * asks for a one-shot location and for the map position, and waits for both first answers. Then it
 * feeds walking sensor data so the map position keeps changing. walk sends the samples through
 * Robolectric's SensorManager shadow and moves the main looper's clock as it goes. UploadsExample
 * reuses walk for its crowd-sourcing walk.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;

import in.ubee.api.Ubee;
import in.ubee.private_.SyntheticWalk;

import java.time.Duration;
import java.util.List;
import java.util.function.IntConsumer;

import org.robolectric.shadows.SensorEventBuilder;

/**
 * The SDK example's location calls: a one-shot location, the position on the map, and the position as the phone
 * walks (its Wi-Fi hears the mall's access points, its sensors feel the walk).
 */
final class LocationExample {

    private LocationExample() {
    }

    static void run(SdkExample s) throws Exception {
        final SdkExampleActivity app = s.app;
        app.showLog();
        s.device.hear(new Object[] {"00:1a:2b:00:00:01", -45}, new Object[] {"00:1a:2b:00:00:02", -75},
                new Object[] {"00:1a:2b:00:00:04", -70});
        Ubee.requestLocation(app, app.new Answer("Ubee.requestLocation"));
        // The map Answer is kept because its printed field holds the latest position, which the
        // walk's per-second step reads.
        SdkExampleActivity.Answer onMap = app.new Answer("Ubee.requestLocationOnMaps");
        Ubee.requestLocationOnMaps(app, onMap);
        // Returns once both Answers have had their first reply; later map positions only update
        // onMap.
        s.device.await(() -> !app.isWaiting());

        // the position on the map while the phone walks east, each second
        s.device.pass(3000);
        // Answer prints only its first reply, so each second's line shows onMap.printed, which
        // every new position overwrites.
        walk(app, 6, second -> app.print("walked " + second + " s east: " + onMap.printed));
        s.shot("location", app);
    }

    /**
     * The phone held flat and walked east for the given seconds (SyntheticWalk's samples, sent as
     * the device's sensors give them); after each second, the given step.
     */
    static void walk(Context context, int seconds, IntConsumer eachSecond) throws InterruptedException {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Each sample holds the sensor type at index 0 and its three values at 2 to 4; index 1 is
        // not read here.
        List<double[]> samples = SyntheticWalk.samples(0, 0, seconds);
        for (int i = 0; i < samples.size(); i++) {
            double[] sample = samples.get(i);
            // Timestamps come from elapsedRealtimeNanos, which moves forward with the looper
            // idling below.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor((int) sample[0])).setTimestamp(SystemClock.elapsedRealtimeNanos())
                    .setValues(new float[] {(float) sample[2], (float) sample[3], (float) sample[4]}).build());
            if (sample[0] == Sensor.TYPE_GYROSCOPE) {
                // the last of a sample's three sensors: 20 ms on
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            // With three events a sample and 20 ms a sample, 150 events make one second. For
            // example, i = 299 reports second 2. Before each step, 300 ms of real time pass as
            // well.
            if ((i + 1) % 150 == 0) {
                Thread.sleep(300);
                eachSecond.accept((i + 1) / 150);
            }
        }
    }
}
