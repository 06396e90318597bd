/*
 * The app's start: launches activity.AtividadePrincipal through the app's own manifest and CustomApplication
 * under Robolectric (the host), with the stand-in server up, and drives it through its screens as a user
 * would. Each screen is written as a PNG under target/start/, the log as target/start/log.txt.
 * The user arrives as the "userapp" extra that the sign-in screen would give, built from -Dname, -Demail
 * and -Dfacebook, with the Facebook access token it would set.
 */
package activity;

import static activity.AtividadePrincipalTest.drawUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import in.ubee.api.ads.AdsTestSupport;
import utils.User;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    static final File OUT = new File("target/start");
    private int shots;
    AtividadePrincipal main;

    @Test
    public void start() throws Exception {
        OUT.mkdirs();
        PrintStream log = new PrintStream(new FileOutputStream(new File(OUT, "log.txt")), true, "UTF-8");
        ShadowLog.stream = new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                log.write(b);
                System.out.write(b);
            }
        }, true, "UTF-8");

        User user = new User(System.getProperty("name", "Ana Souza"), System.getProperty("email", "ana@example.com"),
                System.getProperty("facebook", "1001"), "");
        AccessToken.setCurrentAccessToken(new AccessToken("token-" + user.getFacebookId(), FacebookSdk.getApplicationId(),
                user.getFacebookId(), null, null, null, null, null));
        main = launch(user);
        await(main::isRegistered);
        say("registered on the quiz server as user " + main.getSharedPreferences("user", 0).getString("id", ""));
        shot("main", main);
        new QuestionSteps(this).run();
        main.drawer.openDrawer();
        drawUntil(main, main.drawer::isDrawerOpen);
        shot("drawer", main);
        main.onBackPressed();
        drawUntil(main, () -> !main.drawer.isDrawerOpen());
        main.drawer.setSelection(7);
        idle();
        shot("about", main);

        main.finish();
        main = launch(null);
        say("second launch found " + main.currentUser.getName() + " (" + main.currentUser.getEmail() + ")");
        shot("second-launch", main);

        QuizSteps.run(this);
        DialogSteps.run(this);
        NotificationSteps.run(this);
    }

    AtividadePrincipal launch(User user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtividadePrincipal.class);
        if (user != null) {
            intent.putExtra("userapp", user);
        }
        return Robolectric.buildActivity(AtividadePrincipal.class, intent).setup().get();
    }

    void say(String line) {
        ShadowLog.stream.println("START: " + line);
    }

    /** Runs what is due on the main looper, animations included. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Runs the main looper until the condition holds, while the app's threads talk to the stand-in. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        AdsTestSupport.await(Duration.ofMillis(500), condition);
        idle();
    }

    /** Writes what the activity shows, with the dialog on top if one is showing. */
    void shot(String name, Activity activity) throws Exception {
        for (int i = 0; i < 10; i++) { // lets images arriving from the network reach their views
            idle();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            canvas.drawARGB(0, 0, 0, 0);
            d.draw(canvas);
            canvas.restore();
        }
        File file = new File(OUT, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        say("screen " + file);
    }
}
