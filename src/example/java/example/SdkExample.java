/*
 * The SDK's example: launches example.SdkExampleActivity (an app using the SDK) under Robolectric with the stand-in
 * server up and runs each part's calls; the screens go to target/example/ as PNG, the log to target/example/log.txt.
 * The phone is the location tests' (LocationTestRule), with motion sensors and Google Play services.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import in.ubee.api.ads.AdsTestSupport;
import in.ubee.api.location.LocationTestRule;

/**
 * Native graphics mode makes draw() produce real pixels. The qualifiers fix a 360 by 640 dp screen
 * at xhdpi, which is 720 by 1280 pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {AdsTestSupport.RenderingWebView.class, AdsTestSupport.PlayServicesPresent.class})
public class SdkExample {
    // Screens and log.txt go here; UploadsExample lists its files by time, not from this folder.
    static final File OUT = new File("target/example");
    // The rule supplies the simulated phone: its Application, the heard access points and the
    // polling waits the parts use.
    @Rule
    public final LocationTestRule device = new LocationTestRule();
    // Set in example() before any part runs; every part reaches the activity through it.
    SdkExampleActivity app;
    // Numbers the screenshots in the order they are taken.
    private int shots;

    @Test
    public void example() throws Exception {
        // a second back, for file systems that date files to the second
        long started = System.currentTimeMillis() - 1000;
        OUT.mkdirs();
        // Autoflush is on, so each log line reaches the file even if the run stops early.
        ShadowLog.stream = new PrintStream(new FileOutputStream(new File(OUT, "log.txt")), true, "UTF-8");
        SensorManager sensors = (SensorManager) device.app.getSystemService(Context.SENSOR_SERVICE);
        // These three sensors are registered so that walk's getDefaultSensor calls find them.
        for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE}) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }

        // setup() runs the activity through onCreate, so the SDK is started before any part.
        app = Robolectric.buildActivity(SdkExampleActivity.class).setup().get();
        // one line per part of the SDK
        part("core", () -> CoreExample.run(app));
        AdsExample.run(this);
        FeedExample.run(this);
        LocationExample.run(this);
        MapsExample.run(this);
        NotificationAdExample.run(this);
        UploadsExample.run(this, started);
    }

    /** Makes a part's calls, waits for their answers and writes the screen. */
    void part(String name, Runnable calls) throws Exception {
        // The calls must raise the pending count before returning; otherwise the wait ends at once
        // and the screen is taken too early.
        calls.run();
        device.await(() -> !app.isWaiting());
        shot(name, app);
    }

    /** Writes what the activity shows. */
    void shot(String name, Activity activity) throws Exception {
        // Posted work runs for 500 ms first, so the view draws what has arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View root = activity.getWindow().getDecorView();
        // At least 1 by 1, because a bitmap cannot be created with zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The count goes up before use, so the third screen called "maps" is written as
        // 03-maps.png.
        File file = new File(OUT, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        app.print("screen " + file);
    }

    /** Opens the screen the context last started, and says which. */
    @SuppressWarnings("unchecked")
    ActivityController<Activity> launchStarted(Context from) throws Exception {
        // Each call takes the next started intent off the shadow, so repeated calls walk through
        // the started screens in order.
        Intent intent = from instanceof Activity ? shadowOf((Activity) from).getNextStartedActivity()
                : shadowOf((Application) from).getNextStartedActivity();
        app.print("started " + intent.getComponent().getShortClassName() + " " + intent.getExtras());
        // The activity class is loaded by the name in the intent and built with that same intent,
        // so it sees the extras printed above.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }
}
