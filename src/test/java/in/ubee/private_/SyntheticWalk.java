/*
 * Steps through the standing and walking spans at 0.02 s and gives each walking instant a vertical
 * and forward acceleration shaped by its place in the stride. It then projects that acceleration
 * and the field from world axes onto device axes, adding an accelerometer, a magnetometer and a
 * gyroscope sample per instant.
 */
package in.ubee.private_;

import android.hardware.Sensor;

import java.util.ArrayList;
import java.util.List;

/**
 * Sensor samples of a phone held flat (screen up, top towards the heading) by someone standing,
 * then walking at 0.8 s a stride: each stride a dip below gravity while the body slows down and a
 * higher peak while it speeds up, with the matching horizontal push along the heading. Earth's
 * field points north and down. Each sample is {sensor type, time s, x, y, z} in device axes.
 */
public final class SyntheticWalk {
    static final double STRIDE = 0.8;

    public static List<double[]> samples(double heading, double standSeconds, double walkSeconds) {
        // World axes are east, north and up: the device's y axis lies along the heading and its x
        // axis a quarter turn clockwise from it, so x, y and z stay right-handed; at heading 0, y
        // is east and x is south.
        double[] yAxis = {Math.cos(heading), Math.sin(heading), 0};
        double[] xAxis = {Math.sin(heading), -Math.cos(heading), 0};
        double[] zAxis = {0, 0, 1};
        double[] field = {0, 20, -40};
        List<double[]> samples = new ArrayList<double[]>();
        double dt = 0.02;
        for (int i = 0; i < (int) ((standSeconds + walkSeconds) / dt); i++) {
            double t = i * dt;
            // Phase counts from t = 0, not from the start of walking: with 2 s standing, walking
            // begins at phase 0.5, so its first bump is the speed-up peak.
            double phase = (t % STRIDE) / STRIDE;
            double vertical = 0;
            double forward = 0;
            if (t >= standSeconds) {
                // The backward and forward pushes are equal half sines of the same width, so over
                // a whole stride the forward acceleration sums to about zero.
                if (phase >= 0.15 && phase < 0.45) {
                    double s = Math.sin(Math.PI * (phase - 0.15) / 0.3);
                    vertical = -2.6 * s;
                    forward = -1.2 * s;
                } else if (phase >= 0.5 && phase < 0.8) {
                    double s = Math.sin(Math.PI * (phase - 0.5) / 0.3);
                    vertical = 4.5 * s;
                    forward = 1.2 * s;
                }
            }
            double[] acceleration = {forward * Math.cos(heading), forward * Math.sin(heading), 9.81 + vertical};
            double time = 1000 + t;
            samples.add(new double[] {Sensor.TYPE_ACCELEROMETER, time, dot(acceleration, xAxis), dot(acceleration, yAxis), dot(acceleration, zAxis)});
            samples.add(new double[] {Sensor.TYPE_MAGNETIC_FIELD, time, dot(field, xAxis), dot(field, yAxis), dot(field, zAxis)});
            samples.add(new double[] {Sensor.TYPE_GYROSCOPE, time, 0, 0, 0});
        }
        return samples;
    }

    private static double dot(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    private SyntheticWalk() {
    }
}
