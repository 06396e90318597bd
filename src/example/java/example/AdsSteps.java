/*
 * The ads part of the SDK's example (driver side): the app's ads (AdsExample) once the device has been up a while
 * (an AdView spaces its loads from boot time on), then the screens they open, followed as a user would: a tap on
 * the banner's link (the click screen and the ad's page in the in-app browser), and the interstitial, closed with
 * its button. Each screen goes to target/example/.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

final class AdsSteps {

    private AdsSteps() {
    }

    static void run(SdkExample s) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        s.part("ads", () -> AdsExample.run(s.app));

        String link = "ubee://inlocomedia.com/clicks?key=banner";
        s.app.print("banner link tapped: " + link);
        WebView banner = (WebView) AdsExample.banner.getChildAt(0);
        shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, link);
        ActivityController<Activity> click = launchStarted(s, s.app);
        ActivityController<Activity> browser = launchStarted(s, click.get());
        shot(s, "ad-page", browser.get());
        browser.pause().stop().destroy();
        click.pause().resume(); // back in the app: the time away is reported
        s.await();

        s.part("interstitial-loaded", () -> AdsExample.showInterstitial(s.app));
        ActivityController<Activity> interstitial = launchStarted(s, s.app.getApplication());
        shot(s, "interstitial", interstitial.get());
        closeButton(interstitial.get().getWindow().getDecorView()).performClick();
        s.app.print("interstitial close button tapped: finishing " + interstitial.get().isFinishing());
        interstitial.pause().stop().destroy();
    }

    /** Opens the screen the context last started, and says which. */
    @SuppressWarnings("unchecked")
    static ActivityController<Activity> launchStarted(SdkExample s, android.content.Context from) throws Exception {
        Intent intent = from instanceof Activity ? shadowOf((Activity) from).getNextStartedActivity()
                : shadowOf((android.app.Application) from).getNextStartedActivity();
        s.app.print("started " + intent.getComponent().getShortClassName() + " " + intent.getExtras());
        ActivityController<Activity> screen = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        s.await();
        return screen;
    }

    static void shot(SdkExample s, String name, Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(SdkExample.OUT, "ads-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        s.app.print("screen " + file);
    }

    /** The close button the SDK puts over the interstitial: its only image view. */
    static View closeButton(View view) {
        if (view instanceof ImageView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = closeButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
