/*
 * Tests the two ranking screens against the quiz server. Four extra users are registered and
 * scored through the server's forms. The general ranking must then list everyone by score, and the
 * friends ranking only the token user's Facebook friends. server is the shared HTTP helper, also
 * used by QuizTest, and row reads position, name and score from a bound view holder.
 */
package activity;

import static activity.AtividadePrincipalTest.launch;
import static in.ubee.api.ads.AdsTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import guilhermecosta.br.quizconcursopmmg2015.R;
import ranking.RankingViewHolder;
import utils.User;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {

    /** A page of the quiz server's stand-in: GET without a form, else POST. */
    static String server(String page, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("https://www.quizserver.example/smpmmg/" + page).openConnection();
            // setDoOutput followed by writing the body makes HttpURLConnection send a POST;
            // without a form the request stays a GET.
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    // The form is sent exactly as given, without URL-encoding, so callers must
                    // pass values that contain no unescaped & or =.
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Wrapping the exception unchecked lets the helper be called inside await conditions.
            throw new UncheckedIOException(e);
        }
    }

    /** Other people who play: four users with scores above any the other tests give. */
    static void seedUsers() throws Exception {
        // Each entry is a name, a Facebook id and a score. A score order of 300, 250, 200, 100
        // gives the ranking Caio, Flora, Duda, Enzo.
        String[][] users = { { "Caio", "3001", "300" }, { "Duda", "3002", "200" }, { "Enzo", "3003", "100" },
                { "Flora", "3004", "250" } };
        for (String[] u : users) {
            // Registration answers with JSON holding the new id, and the points form needs that
            // id.
            String id = new JSONObject(server("register_user2.php", "name=" + u[0] + "&facebook_id=" + u[1])).getString("id");
            server("register_points.php", "id=" + id + "&score=" + u[2] + "&informatica=0&historia=0&geografia=0&dh=0&matematica=0");
        }
    }

    static String row(RecyclerView list, int position) {
        // Only positions that are laid out have a holder, so callers first wait until enough
        // children exist.
        RankingViewHolder holder = (RankingViewHolder) list.findViewHolderForAdapterPosition(position);
        return holder.positionView.getText() + " " + holder.nameView.getText() + " " + holder.scoreView.getText();
    }

    @Test
    public void rankingGeralListsEveryUserByScore() throws Exception {
        seedUsers();
        AtividadePrincipal activity = launch(new User("Gil", "gil@example.com", "3005", ""));
        activity.drawer.setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_ranking);
        // The list needs at least five rows: the four seeded users plus the launched one, who has
        // no points.
        await(() -> list.getChildCount() >= 5);

        assertEquals("Ranking Geral", activity.getSupportActionBar().getTitle().toString());
        assertEquals("1º Caio 300", row(list, 0));
        assertEquals("2º Flora 250", row(list, 1));
        assertEquals("3º Duda 200", row(list, 2));
        assertEquals("4º Enzo 100", row(list, 3));
        // For the fifth row only the position is checked, since this test does not fix that row's
        // name and score.
        assertEquals("5º", row(list, 4).split(" ")[0]);
    }

    @Test
    public void rankingAmigosListsTheFriendsFacebookNamesByScore() throws Exception {
        seedUsers();
        // signed in with Facebook, as the sign-in screen leaves it: Enzo, Caio and Duda are friends of the token's user
        AccessToken.setCurrentAccessToken(new AccessToken("token-3005", FacebookSdk.getApplicationId(), "3005",
                null, null, null, null, null));
        AtividadePrincipal activity = launch(new User("Gil", "gil@example.com", "3005", ""));
        // Drawer item 3 is the friends ranking. It must show the three seeded friends in score
        // order, without the fourth seeded user or the launched user.
        activity.drawer.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_ranking);
        await(() -> list.getChildCount() == 3);

        assertEquals("Ranking Amigos", activity.getSupportActionBar().getTitle().toString());
        assertEquals("1º Caio 300", row(list, 0));
        assertEquals("2º Duda 200", row(list, 1));
        assertEquals("3º Enzo 100", row(list, 2));
        // The adapter count proves there are exactly three rows, not just three laid out.
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
