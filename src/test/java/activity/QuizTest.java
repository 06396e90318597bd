/*
 * Tests scoring. A practice round answered right on exactly the first three questions must add
 * three points, one per subject, to the in-memory user, the local database and the server's
 * ranking. The score screen must show a preset user's total and points by subject.
 */
package activity;

import static activity.AtividadePrincipalTest.launch;
import static in.ubee.api.ads.AdsTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import guilhermecosta.br.quizconcursopmmg2015.R;
import utils.User;
import utils.UserDao;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    @Test
    public void praticarSavesAPointForEachRightAnswerHereAndOnTheServer() throws Exception {
        AtividadePrincipal activity = launch(new User("Bia Lima", "bia@example.com", "2001", ""));
        await(activity::isRegistered);
        activity.drawer.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        PraticarFragment praticar = (PraticarFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.rl_fragment_container);
        TextView question = (TextView) activity.findViewById(R.id.tv_pergunta);
        // The first question must be showing before answering starts.
        await(() -> question.getText().toString().equals("Qual é a capital de Minas Gerais?"));

        // right on the first three (Geografia, Matemática, História), wrong on the rest of the bank
        String[] right = { "Belo Horizonte", "30", "1889" };
        RadioGroup options = (RadioGroup) activity.findViewById(R.id.rg_alternativas);
        int asked = 0;
        // The loop runs while the options group is shown, so the round's end ends it, and asked
        // counts the questions answered. The inner break makes sure exactly one option is clicked
        // per question.
        for (; options.isShown(); asked++) {
            for (int b = 0; b < 4; b++) {
                RadioButton button = (RadioButton) options.getChildAt(b);
                String text = button.getText().toString();
                // From the fourth question on, any option whose text differs from the bank's
                // correct text at that index is chosen, which guarantees a wrong answer.
                if (asked < 3 ? text.equals(right[asked]) : !text.equals(praticar.quizBank.getCorrectText(asked))) {
                    button.performClick();
                    break;
                }
            }
            activity.findViewById(R.id.btn_responder).performClick();
        }
        // At least six questions are needed so the round also has three wrong answers; with six,
        // the summary reads "Você acertou 3 de 6".
        assertTrue(asked >= 6);
        assertEquals("Você acertou 3 de " + asked + " questões.\nPontos ganhos: 3", question.getText().toString());

        // The same checks run on the activity's user and on the row reloaded by id, so both memory
        // and the database must hold the points.
        for (User user : new User[] { activity.currentUser, new UserDao(activity).findUser(activity.currentUser.getId()) }) {
            assertEquals(3, user.getScore());
            assertEquals(1, user.getGeografia());
            assertEquals(1, user.getMatematica());
            assertEquals(1, user.getHistoria());
            assertEquals(0, user.getInformatica());
            assertEquals(0, user.getDh());
        }
        // The server may update later than the device, so the test waits for score 3 before
        // reading the subject points.
        await(() -> RankingTest.server("ranking.php?facebook_ids=2001", null).contains("\"score\":3"));
        assertEquals(1, new JSONArray(RankingTest.server("ranking.php?facebook_ids=2001", null))
                .getJSONObject(0).getInt("geografia"));
    }

    @Test
    public void minhaPontuacaoShowsTheScoreAndThePointsBySubject() {
        User user = new User("Caio Reis", "caio@example.com", "2002", "");
        // As the expected text shows, 9 is the total, 2 is História, 3 is Geografia, 0 is Direito
        // Humano, and the two 1s are Informática and Matemática.
        user.setPoints(9, 1, 2, 3, 0, 1);
        AtividadePrincipal activity = launch(user);
        activity.drawer.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Minha Pontuação", ((Toolbar) activity.findViewById(R.id.tb_main)).getTitle().toString());
        assertEquals("Pontuação: 9", ((TextView) activity.findViewById(R.id.tv_pontuacao_total)).getText().toString());
        assertEquals("Geografia: 3\nDireito Humano: 0\nInformática: 1\nHistória: 2\nMatemática: 1",
                ((TextView) activity.findViewById(R.id.tv_pontuacao_materias)).getText().toString());
    }
}
