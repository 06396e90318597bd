package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import in.ubee.api.Ubee;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.location.LocationError;
import in.ubee.api.location.LocationIntents;
import in.ubee.api.location.LocationService;
import in.ubee.api.location.LocationTestRule;
import in.ubee.api.location.OnLocationListener;
import in.ubee.api.maps.MapViewLoadListener;
import in.ubee.api.maps.views.IndoorMapView;
import in.ubee.api.models.AdTargeting;
import in.ubee.api.models.Location;
import in.ubee.models.Retail;
import in.ubee.models.RetailMap;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSensor;

/**
 * The SDK example's location calls, as an app makes them after Ubee.init: a one-shot location, the
 * position on the map, and a few steps walked with the phone. Robolectric's shadows play the
 * device: its Wi-Fi hears the mall's access points, its sensors feel the walk, and the location
 * service runs the intents the SDK starts it with (Robolectric records them; run hands them over).
 */
public final class LocationExample {

    private final Activity activity;
    private final Consumer<String> say;
    /** The app's one location service, which the later parts of the example hand their intents to. */
    private static ServiceController<LocationService> service;

    LocationExample(Activity activity, Consumer<String> say) {
        this.activity = activity;
        this.say = say;
    }

    /**
     * The phone: its permissions, its motion sensors and Wi-Fi (before the location service first
     * runs, which is when run hands it its first intents).
     */
    private static void prepareDevice(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET, Manifest.permission.WAKE_LOCK);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE}) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
    }

    /**
     * After Ubee.init: the calls, each answer printed. The activity then shows the retail's map
     * with the user's position on it (the map view is returned).
     */
    public static View run(Activity activity, Consumer<String> say) {
        prepareDevice(activity.getApplication());
        LocationExample example = new LocationExample(activity, say);
        try {
            IndoorMapView map = example.showMap();
            example.calls(map);
            return map;
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private IndoorMapView showMap() throws InterruptedException {
        final IndoorMapView map = new IndoorMapView(activity);
        activity.setContentView(map);
        final Object[] loaded = new Object[1];
        map.setRetailById("1", new MapViewLoadListener() {
            @Override
            public void onRetailLoadFinished(Retail retail, List maps) {
                map.setRetailMap((RetailMap) maps.get(0));
            }

            @Override
            public void onRetailMapLoadFinished(RetailMap retailMap) {
                loaded[0] = retailMap;
            }

            @Override
            public void onLoadError(UbeeAPIException error) {
                loaded[0] = error;
            }
        });
        await(() -> loaded[0] != null);
        say.accept("IndoorMapView.setRetailById(\"1\") -> " + (loaded[0] instanceof RetailMap ? "floor "
                + ((RetailMap) loaded[0]).getFloor() + " shown" : "error " + loaded[0]));
        return map;
    }

    private void calls(final IndoorMapView map) throws InterruptedException {
        hear("00:1a:2b:00:00:01", -45, "00:1a:2b:00:00:02", -75, "00:1a:2b:00:00:04", -70);
        final Object[] answer = new Object[1];
        Ubee.requestLocation(activity, listener(answer));
        await(() -> answer[0] != null);
        say.accept("Ubee.requestLocation -> " + describe(answer[0]));

        final Object[] onMap = new Object[1];
        Ubee.requestLocationOnMaps(activity, new OnLocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                onMap[0] = location;
                map.setUserLocation(location);
            }

            @Override
            public void onError(LocationError error) {
                onMap[0] = error;
            }
        });
        await(() -> onMap[0] != null);
        say.accept("Ubee.requestLocationOnMaps -> " + describe(onMap[0]));

        // the position the location service publishes while the phone walks east, each second
        final AdTargeting[] published = new AdTargeting[1];
        BroadcastReceiver positions = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                published[0] = (AdTargeting) intent.getSerializableExtra("location_service.message_tag");
            }
        };
        activity.registerReceiver(positions, new IntentFilter(LocationIntents.getNewLocationAction(activity)));
        pass(3000);
        for (int second = 1; second <= 6; second++) {
            walk(0, 1);
            Thread.sleep(300);
            say.accept(String.format(Locale.US, "walked %d s east: x=%.1f y=%.1f floor %d", second,
                    published[0].getX(), published[0].getY(), published[0].getFloor()));
        }
        activity.unregisterReceiver(positions);
    }

    private static OnLocationListener listener(final Object[] answer) {
        return new OnLocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                answer[0] = location;
            }

            @Override
            public void onError(LocationError error) {
                answer[0] = error;
            }
        };
    }

    static String describe(Object answer) {
        if (answer instanceof Location) {
            Location l = (Location) answer;
            return String.format(Locale.US, "retail %s, floor %d, x=%.1f y=%.1f (lat %s, lng %s)", l.getRetailId(),
                    l.getFloor(), l.getX(), l.getY(), l.getLatitude(), l.getLongitude());
        }
        return "error " + answer;
    }

    /** What the phone's Wi-Fi hears next: bssid, level pairs. */
    void hear(Object... pairs) {
        List<ScanResult> results = new ArrayList<ScanResult>();
        for (int i = 0; i < pairs.length; i += 2) {
            ScanResult result = ShadowScanResult.newInstance("Shopping", (String) pairs[i], "[WPA2]", (Integer) pairs[i + 1], 2437);
            result.timestamp = SystemClock.elapsedRealtime() * 1000 + 1;
            results.add(result);
        }
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
    }

    /**
     * The phone held flat and walked towards the heading (radians from east) for the given
     * seconds, a stride every 0.8 s, at 50 samples a second.
     */
    void walk(double heading, double seconds) {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        double[] yAxis = {Math.cos(heading), Math.sin(heading), 0};
        double[] xAxis = {Math.sin(heading), -Math.cos(heading), 0};
        double[] field = {0, 20, -40};
        for (int i = 0; i < (int) (seconds / 0.02); i++) {
            long now = SystemClock.elapsedRealtimeNanos();
            double phase = (now / 1e9 % 0.8) / 0.8;
            double vertical = 0;
            double forward = 0;
            if (phase >= 0.15 && phase < 0.45) {
                vertical = -2.6 * Math.sin(Math.PI * (phase - 0.15) / 0.3);
                forward = vertical / 2.6 * 1.2;
            } else if (phase >= 0.5 && phase < 0.8) {
                vertical = 4.5 * Math.sin(Math.PI * (phase - 0.5) / 0.3);
                forward = vertical / 4.5 * 1.2;
            }
            double[] acceleration = {forward * yAxis[0], forward * yAxis[1], 9.81 + vertical};
            send(sensors, Sensor.TYPE_ACCELEROMETER, now, acceleration, xAxis, yAxis);
            send(sensors, Sensor.TYPE_MAGNETIC_FIELD, now, field, xAxis, yAxis);
            send(sensors, Sensor.TYPE_GYROSCOPE, now, new double[3], xAxis, yAxis);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static void send(SensorManager sensors, int type, long time, double[] world, double[] xAxis, double[] yAxis) {
        float[] values = {(float) dot(world, xAxis), (float) dot(world, yAxis), (float) world[2]};
        Sensor sensor = sensors.getDefaultSensor(type);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(values).setTimestamp(time).build());
    }

    private static double dot(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    private void pass(long millis) throws InterruptedException {
        final long end = SystemClock.uptimeMillis() + millis;
        await(() -> SystemClock.uptimeMillis() >= end);
    }

    /**
     * Lets time pass on the device, 100 ms a turn, handing the service the intents the SDK starts
     * it with, until the condition holds.
     */
    void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("no answer in 30 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            runStartedServices(activity.getApplication());
            Thread.sleep(20);
        }
    }

    /** Hands the location service the intents the SDK started it with since the last call. */
    static void runStartedServices(Application app) {
        service = LocationTestRule.runStartedServices(app, service);
    }
}
