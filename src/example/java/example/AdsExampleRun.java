package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import in.ubee.api.Ubee;
import in.ubee.api.UbeeOptions;

/**
 * Runs the SDK example's ads (AdsExample) under Robolectric, as an app with its ads key, against the stand-in ad
 * service; the screens go to target/example/*.png and what each call gives to the log ("EXAMPLE:" lines).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = RenderingWebView.class)
public class AdsExampleRun implements AdsExample.Host {
    static final File OUT = new File("target/example");
    Activity last;

    @Test
    public void run() throws Exception {
        OUT.mkdirs();
        ShadowLog.stream = System.out;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET,
                android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.ACCESS_WIFI_STATE,
                android.Manifest.permission.CHANGE_WIFI_STATE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        UbeeOptions options = UbeeOptions.newInstance(RuntimeEnvironment.getApplication());
        options.setAdsKey("example-ads-key", "example-ads-secret");
        Ubee.init(RuntimeEnvironment.getApplication(), options);
        last = Robolectric.buildActivity(Activity.class).setup().get();
        AdsExample.run(last, this);
    }

    public void say(String line) { System.out.println("EXAMPLE: " + line); }

    public void shot(String name, Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(OUT, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        say("screen " + file);
    }

    public void await(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    public void tapLink(WebView view, String url) {
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    @SuppressWarnings("unchecked")
    public Activity launchStarted() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        say("started " + intent + " " + intent.getExtras());
        last = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        return last;
    }
}
