/*
 * A JUnit rule standing in for the device. Before each test it clears the SDK's static state,
 * grants the permissions and turns Wi-Fi on; after the test it destroys the location service.
 * Tests call hear to set the scan results, init to start the SDK, and await or pass to let time
 * run. On every await turn, queued start intents go to a LocationService that Robolectric builds,
 * and the service is rebuilt after it stops itself. listeners counts registered providers in the
 * dispatcher's private map.
 */
package in.ubee.api.location;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import in.ubee.api.Module;
import in.ubee.api.Ubee;
import in.ubee.api.UbeeOptions;
import in.ubee.api.ads.AdsTestSupport;
import in.ubee.private_.LocationDispatcher;
import in.ubee.private_.RequestTimer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device the location tests (and the SDK's example) run on: the SDK's process state starts
 * afresh for each test (its singletons outlive Robolectric's per-test application), the location
 * service runs the intents the SDK starts it with, and Wi-Fi answers scans with the given access
 * points.
 */
public class LocationTestRule extends ExternalResource {

    /** Singletons of the SDK that hold the previous test's application. */
    private static final String[] SINGLETONS = {
            "in.ubee.api.SdkInitializer#initialized", "in.ubee.api.UbeeRequests#instance",
            "in.ubee.api.UbeeOptions#sInstance", "in.ubee.api.ModelRegistry#primaryModels",
            "in.ubee.api.ModelRegistry#secondaryModels", "in.ubee.private_.LocationDispatcher#instance",
            "in.ubee.private_.LocationCache#instance", "in.ubee.api.location.RetailLocationClient#instance",
            "in.ubee.private_.CrowdSourcingListener#instance", "in.ubee.private_.CriticalErrorManager#instance",
            "in.ubee.private_.AnalyticsTracker#instance", "in.ubee.private_.LocationConfig#instance",
            "in.ubee.private_.LocationConfig#fineSettings", "in.ubee.private_.LocationConfig#coarseSettings",
            "in.ubee.private_.LocationConfig#crowdsourcingConfig"};

    /**
     * Set in before to Robolectric's per-test application; tests use it for the SDK calls and for
     * system services.
     */
    public Application app;
    /**
     * Null until the first LocationService start intent is handled, and null again after a
     * self-stopped service has been destroyed.
     */
    private ServiceController<LocationService> service;
    /**
     * Static and never reset, so start ids keep rising across tests, and each onStartCommand call
     * gets a fresh one.
     */
    private static int startId;

    /** The SDK's process state as in a new app process. */
    public static void reset() throws ReflectiveOperationException {
        // Each entry has the form class#field. The named static field is set to false if it is
        // boolean and to null otherwise.
        for (String singleton : SINGLETONS) {
            String[] parts = singleton.split("#");
            Field field = Class.forName(parts[0]).getDeclaredField(parts[1]);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
        // The guards are cleared in place, so the map and its flag objects stay and only their
        // values go back to false.
        Field guards = Class.forName("in.ubee.api.SdkInitializer").getDeclaredField("guards");
        guards.setAccessible(true);
        for (Object guard : ((Map) guards.get(null)).values()) {
            ((AtomicBoolean) guard).set(false);
        }
        // Sets enabled back to true on every Module constant, undoing any module that a previous
        // test switched off.
        Field enabled = Module.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        for (Module module : Module.values()) {
            enabled.set(module, true);
        }
        RequestTimer.reset();
    }

    @Override
    protected void before() throws Throwable {
        // The reset runs before the application is fetched, so no singleton carries the previous
        // test's application into this one.
        reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WAKE_LOCK);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts on; tests that need it off switch it off themselves.
        wifi.setWifiEnabled(true);
    }

    @Override
    protected void after() {
        // A test that never started the service leaves this null.
        if (service != null) {
            service.destroy();
        }
    }

    /** Ubee.init with the app's maps and ads keys, as an app using the SDK does. */
    public void init() {
        // Fixed keys; LocationServiceTest expects "maps-app" to reach the retail location client.
        UbeeOptions options = UbeeOptions.newInstance(app);
        options.setMapsKey("maps-app", "maps-secret");
        options.setAdsKey("ads-app", "ads-secret");
        Ubee.init(app, options);
    }

    /** What the device's Wi-Fi hears next: {bssid, level} pairs. */
    public void hear(Object[]... accessPoints) {
        // Each {bssid, level} pair becomes a ScanResult with the same SSID, capabilities and
        // frequency; only the BSSID and the signal level vary.
        List<ScanResult> results = new ArrayList<ScanResult>();
        for (Object[] ap : accessPoints) {
            ScanResult result = ShadowScanResult.newInstance("Shopping", (String) ap[0], "[WPA2]", (Integer) ap[1], 2437);
            // ScanResult.timestamp counts microseconds since boot, so the elapsed milliseconds are
            // scaled by 1000 and one is added; at 5,000 ms this gives 5,000,001.
            result.timestamp = SystemClock.elapsedRealtime() * 1000 + 1;
            results.add(result);
        }
        // Replaces the whole list, so access points heard earlier are no longer heard.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
    }

    /**
     * Lets time pass on the device (its clock runs 100 ms a turn), running the main looper and
     * handing the intents the SDK started its service with to the service, until the condition
     * holds.
     */
    public void await(BooleanSupplier condition) throws InterruptedException {
        // On each turn the started services run first and the condition is checked after, so the
        // condition already sees what the service did in that turn.
        AdsTestSupport.await(Duration.ofMillis(100), () -> {
            runStartedServices();
            return condition.getAsBoolean();
        });
    }

    /** Lets the given time pass on the device. */
    public void pass(long millis) throws InterruptedException {
        // The end is fixed against uptime; for example, pass(3000) at uptime 10,000 waits until
        // 13,000, about 30 turns of 100 ms.
        long end = SystemClock.uptimeMillis() + millis;
        await(() -> SystemClock.uptimeMillis() >= end);
    }

    /** How many providers of the given kind wait for locations. */
    public int listeners(Class<?> kind) {
        int count = 0;
        // Counts keys of the dispatcher's private listeners map that are instances of kind,
        // subclasses included.
        for (Object listener : ((Map) ReflectionHelpers.getField(LocationDispatcher.getInstance(app), "listeners")).keySet()) {
            count += kind.isInstance(listener) ? 1 : 0;
        }
        return count;
    }

    public void runStartedServices() {
        // Stores the controller back so that the next turn reuses the same service, or knows that
        // it was destroyed.
        service = runStartedServices(app, service);
    }

    /**
     * Hands the location service the intents the SDK started it with, as Android does: a service
     * that stopped itself is destroyed, and the next start creates a new one. Returns the service.
     */
    public static ServiceController<LocationService> runStartedServices(Application app, ServiceController<LocationService> service) {
        // A service that stopped itself is destroyed before new intents are read, so the next
        // start builds a new instance, as a fresh process would.
        if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
            service = null;
        }
        Intent intent;
        // Drains every queued start intent; intents for other services are taken off the queue and
        // dropped.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (!LocationService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            if (service == null) {
                // create() runs only onCreate; each start intent is then delivered by calling
                // onStartCommand directly with flags 0.
                service = Robolectric.buildService(LocationService.class).create();
            }
            service.get().onStartCommand(intent, 0, ++startId);
        }
        return service;
    }
}
