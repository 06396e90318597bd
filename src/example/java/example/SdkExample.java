/*
 * The SDK's example: launches example.SdkExampleActivity (an app using the SDK) under Robolectric with the
 * stand-in server up, runs each part's calls and prints what they return; the screen is written as PNG under
 * target/example/, the log as target/example/log.txt.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = in.ubee.api.ads.AdsTestSupport.RenderingWebView.class)
public class SdkExample {
    static final File OUT = new File("target/example");
    SdkExampleActivity app;
    private int shots;

    @Test
    public void example() throws Exception {
        OUT.mkdirs();
        final PrintStream log = new PrintStream(new FileOutputStream(new File(OUT, "log.txt")), true, "UTF-8");
        ShadowLog.stream = new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                log.write(b);
                System.out.write(b);
            }
        }, true, "UTF-8");

        app = Robolectric.buildActivity(SdkExampleActivity.class).setup().get();
        // one line per part of the SDK
        part("core", () -> CoreExample.run(app));
        part("location", () -> LocationExample.run(app, app::print));
        MapsExample.run(this);
        AdsSteps.run(this);
        FeedExample.run(this);
        NotificationAdExample.run(this);
        part("uploads", () -> UploadsExample.run(app));
    }

    /** Makes a part's calls, waits for their answers and writes the screen. */
    void part(String name, Runnable calls) throws Exception {
        calls.run();
        await();
        shot(name);
    }

    /** Runs the main looper until every call made has its answer. */
    void await() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (app.isWaiting() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Writes what the activity shows. */
    void shot(String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = app.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(OUT, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        app.print("screen " + file);
    }
}
