/*
 * Checks the main activity end to end under Robolectric. A first launch with a "userapp" extra
 * registers, shows the home fragment with an eight-item drawer, closes the drawer on back, and
 * switches to the about screen. A later launch with no extra must find the same user again. The
 * helpers launch and drawUntil are also used by the other tests here and by the start driver.
 */
package activity;

import static in.ubee.api.ads.AdsTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import guilhermecosta.br.quizconcursopmmg2015.R;
import utils.User;

@RunWith(RobolectricTestRunner.class)
public class AtividadePrincipalTest {

    /** Draws the window a frame at a time until the condition holds (the drawer slides only while it is drawn). */
    static void drawUntil(Activity activity, BooleanSupplier condition) {
        View window = activity.getWindow().getDecorView();
        // The canvas is sized to the laid-out window. Drawing into it is what advances the drawer;
        // the pixels themselves are thrown away.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // Capped at 100 frames of 16 ms each, about 1.6 s of looper time. A condition that never
        // holds makes this return quietly instead of hanging, so callers assert afterwards when
        // the outcome matters.
        for (int frame = 0; frame < 100 && !condition.getAsBoolean(); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(canvas);
        }
    }

    /**
     * A null user leaves out the "userapp" extra, so the activity has to rely on what it saved
     * earlier. setup drives create, start and resume.
     */
    static AtividadePrincipal launch(User user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtividadePrincipal.class);
        if (user != null) {
            intent.putExtra("userapp", user);
        }
        return Robolectric.buildActivity(AtividadePrincipal.class, intent).setup().get();
    }

    @Test
    public void firstLaunchRegistersAndShowsHomeThenNextLaunchFindsTheUser() throws Exception {
        AtividadePrincipal activity = launch(new User("Ana Souza", "ana@example.com", "1001", ""));
        // Registration must finish before the saved id is read further down.
        await(activity::isRegistered);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.rl_fragment_container) instanceof HomeFragment);
        assertEquals(8, activity.drawer.getDrawerItems().size());
        // The profile image URL is built from Facebook id 1001 with a width of 150.
        assertEquals("https://graph.facebook.com/1001/picture?width=150", activity.getProfileImageUrl());

        activity.drawer.openDrawer();
        drawUntil(activity, activity.drawer::isDrawerOpen);
        // While the drawer is open, back closes it and must not finish the activity.
        activity.onBackPressed();
        drawUntil(activity, () -> !activity.drawer.isDrawerOpen());
        assertFalse(activity.drawer.isDrawerOpen());
        assertFalse(activity.isFinishing());

        activity.drawer.setSelection(7);
        // Idling runs the fragment transaction queued by setSelection before the container is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.rl_fragment_container) instanceof AboutFragment);
        assertEquals("Sobre", ((Toolbar) activity.findViewById(R.id.tb_main)).getTitle().toString());

        // The id is read before the second launch, which has no extra, so a match proves the user
        // came from storage.
        String id = activity.getSharedPreferences("user", Context.MODE_PRIVATE).getString("id", "");
        AtividadePrincipal second = launch(null);
        assertEquals(id, second.currentUser.getId());
        assertEquals("Ana Souza", second.currentUser.getName());
    }
}
