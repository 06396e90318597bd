package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import guilhermecosta.br.quizconcursopmmg2015.R;
import utils.User;

@RunWith(RobolectricTestRunner.class)
public class AtividadePrincipalTest {

    /** Runs the main looper until the condition holds, while Volley's threads talk to the stand-in. */
    static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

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
        await(activity::isRegistered);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.rl_fragment_container) instanceof HomeFragment);
        assertEquals(8, activity.drawer.getDrawerItems().size());
        assertEquals("https://graph.facebook.com/1001/picture?width=150", activity.getProfileImageUrl());

        activity.drawer.openDrawer();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        assertFalse(activity.drawer.isDrawerOpen());

        activity.drawer.setSelection(7);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.rl_fragment_container) instanceof AboutFragment);
        assertEquals("Sobre", ((Toolbar) activity.findViewById(R.id.tb_main)).getTitle().toString());

        String id = activity.getSharedPreferences("user", Context.MODE_PRIVATE).getString("id", "");
        AtividadePrincipal second = launch(null);
        assertEquals(id, second.currentUser.getId());
        assertEquals("Ana Souza", second.currentUser.getName());
    }
}
