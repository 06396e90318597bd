/*
 * The start's steps for a quiz, the score and the general and friends' rankings, run by
 * StartApp on the main screen: other people's scores on the quiz server, a quiz answered with right and wrong
 * answers, the score screen, both rankings, and the launch from the notification's "Praticar" button.
 * Facebook, the sign-in service, is not rebuilt: its stand-in names the signed-in user's friends who use the app
 * (stubs/data/facebook/friends.json).
 */
package activity;

import static activity.StartApp.await;
import static activity.StartApp.idle;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import guilhermecosta.br.quizconcursopmmg2015.R;
import utils.CustomApplication;

final class QuizSteps {
    // name, Facebook id, score; the first three are the Facebook friends of user 1001, the README's example user
    // (stubs/data/facebook/friends.json)
    private static final String[][] OTHERS = { { "Bruno Dias", "1002", "6" }, { "Carla Nunes", "1003", "2" },
            { "Diego Alves", "1004", "4" }, { "Elisa Rocha", "1005", "1" } };

    /**
     * Puts the other players on the server and answers one quiz. It then reads the score screen,
     * both rankings and the Praticar launch, leaving the last launched main in start.main.
     */
    static void run(StartApp start) throws Exception {
        for (String[] other : OTHERS) {
            // Spaces become + for the form-encoded body; the id the server returns is needed to
            // post that player's points.
            String id = new JSONObject(RankingTest.server("register_user2.php",
                    "name=" + other[0].replace(' ', '+') + "&facebook_id=" + other[1])).getString("id");
            RankingTest.server("register_points.php", "id=" + id + "&score=" + other[2]
                    + "&informatica=0&historia=0&geografia=0&dh=0&matematica=0");
            start.say(other[0] + " has " + other[2] + " points on the quiz server");
        }

        AtividadePrincipal main = start.main;
        main.drawer.setSelection(2);
        idle();
        PraticarFragment praticar = (PraticarFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.rl_fragment_container);
        RadioGroup options = (RadioGroup) main.findViewById(R.id.rg_alternativas);
        // Waits until the alternatives are shown, since the loop below reads them.
        await(options::isShown);
        // right on every other question, from the first
        for (int i = 0; options.isShown(); i++) {
            for (int b = 0; b < 4; b++) {
                RadioButton button = (RadioButton) options.getChildAt(b);
                // The text match is compared with i % 2 == 0. For i = 0 it must be true, so the
                // correct alternative is clicked; for i = 1 it must be false, so the first other
                // alternative is clicked.
                if (button.getText().toString().equals(praticar.quizBank.getCorrectText(i)) == (i % 2 == 0)) {
                    button.performClick();
                    break;
                }
            }
            if (i < 2) {
                start.shot("praticar-" + (i + 1), main);
            }
            start.say("question " + (i + 1) + ": answered " + ((RadioButton) options.findViewById(
                    options.getCheckedRadioButtonId())).getText());
            // Responder submits the checked alternative; idling lets the next question, or the
            // result, take its place until the alternatives are hidden.
            main.findViewById(R.id.btn_responder).performClick();
            idle();
        }
        // The question view now holds the result text; newlines are joined so it logs as one line.
        start.say(((TextView) main.findViewById(R.id.tv_pergunta)).getText().toString().replace('\n', ' '));
        start.shot("praticar-resultado", main);

        main.drawer.setSelection(1);
        start.say("score: " + main.currentUser.getScore());
        start.shot("minha-pontuacao", main);

        main.drawer.setSelection(4);
        idle();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_ranking);
        // Five rows: the four players registered above plus one more.
        await(() -> list.getChildCount() == OTHERS.length + 1);
        idle();
        start.shot("ranking-geral", main);

        // the friends' ranking is shown once the app's request for its friends' scores has finished
        boolean[] friendsRanked = { false };
        // The listener is added before the drawer switch, so the friends request cannot finish
        // unseen. The flag is an array so the lambda can set it, and |= keeps it true once any
        // such request has finished.
        CustomApplication.getInstance().getRequestQueue().addRequestFinishedListener(
                request -> friendsRanked[0] |= request.getUrl().contains("facebook_ids="));
        main.drawer.setSelection(3);
        idle();
        await(() -> friendsRanked[0]);
        idle();
        RecyclerView friendsList = (RecyclerView) main.findViewById(R.id.rv_ranking);
        start.say("friends' ranking: " + friendsList.getChildCount() + " friends");
        start.shot("ranking-amigos", main);

        // A launch with isClickPraticeButton true, as the notification's action sends, must open
        // the quiz directly; the wait ends once its alternatives show.
        main.finish();
        main = Robolectric.buildActivity(AtividadePrincipal.class, new Intent(RuntimeEnvironment.getApplication(),
                AtividadePrincipal.class).putExtra("isClickPraticeButton", true)).setup().get();
        start.main = main;
        RadioGroup shown = (RadioGroup) main.findViewById(R.id.rg_alternativas);
        await(shown::isShown);
        start.shot("botao-praticar", main);
    }
}
