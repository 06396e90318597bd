/*
 * Tests the add-question form. Opened from the main drawer, it posts a filled-in question to the
 * server and clears itself; each missing field instead shows its own error and leaves question
 * unset. open builds the activity and keeps its controller so close can tear it down after each
 * test. fill sets every field, blanks the one named, and presses add. storedQuestion reads the
 * server's question list back to check what was posted.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import guilhermecosta.br.quizconcursopmmg2015.R;
import in.ubee.api.ads.AdsTestSupport;
import utils.User;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private ActivityController<RegisterActivity> controller;

    @After
    public void close() {
        // Runs pause, stop and destroy in lifecycle order. Every test must call open first, or
        // controller is null here.
        controller.pause().stop().destroy();
    }

    static JSONObject storedQuestion(String description) throws Exception {
        // Returns the first question whose description matches exactly, or null if there is none.
        try (InputStream in = new URL("https://www.quizserver.example/smpmmg/get_questions.php").openStream()) {
            JSONArray questions = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < questions.length(); i++) {
                if (description.equals(questions.getJSONObject(i).getString("descricao"))) {
                    return questions.getJSONObject(i);
                }
            }
            return null;
        }
    }

    /** Whether the window shows this text (the Crouton's included). */
    static boolean shows(View view, String text) {
        // Looks for an exact text match anywhere in the view tree below the given view.
        return AdsTestSupport.find(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString())) != null;
    }

    RegisterActivity open(Intent intent) {
        controller = Robolectric.buildActivity(RegisterActivity.class, intent).setup();
        // Idling runs work posted during setup before the test touches any view.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Everything filled in but the given field, subject "Informática", answer B. */
    static void fill(RegisterActivity activity, String description, View leftOut) {
        // Spinner position 3 is the subject the server stores as idmateria 4, as the first test
        // asserts.
        activity.spinner.setSelection(3);
        activity.editTextQuestion.setText(description);
        activity.alternativeA.setText("Linux");
        activity.alternativeB.setText("Windows");
        activity.alternativeC.setText("Android");
        activity.alternativeD.setText("Excel");
        activity.answerGroup.check(R.id.rbB);
        // Text fields are blanked, the spinner is moved to getCount (one past its last item, which
        // the form treats as no subject), and the answer group is unchecked.
        if (leftOut instanceof TextView) {
            ((TextView) leftOut).setText("");
        } else if (leftOut == activity.spinner) {
            activity.spinner.setSelection(activity.spinner.getCount());
        } else if (leftOut == activity.answerGroup) {
            activity.answerGroup.clearCheck();
        }
        // Idling lets the spinner's selection reach the activity before add is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.buttonAdd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawerItemOpensTheFormWhichPostsTheQuestionAndClearsItself() throws Exception {
        AtividadePrincipal main = AtividadePrincipalTest.launch(new User("Ana Souza", "ana@example.com", "1001", ""));
        AdsTestSupport.await(main::isRegistered);
        // Drawer item 5 starts the form as a separate activity, so the intent is taken from the
        // shadow and the form is built from it.
        main.selectDrawerItem(5);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        RegisterActivity activity = open(intent);
        assertEquals("Adicionando Perguntas", activity.getSupportActionBar().getTitle());

        // The nanoTime suffix keeps the description unique, so storedQuestion cannot match a
        // question posted by an earlier run.
        String description = "Qual destes é um navegador? " + System.nanoTime();
        fill(activity, description, null);
        // Waits for the success message, which appears only once the post has returned.
        AdsTestSupport.await(() -> shows(activity.getWindow().getDecorView(), "Pergunta adicionada!"));

        JSONObject stored = storedQuestion(description);
        // The question is stored under the registered user's saved id.
        assertEquals(main.getSavedUserId(), stored.getString("id"));
        assertEquals(4, stored.getInt("idmateria"));
        assertEquals("Windows", stored.getString("alternativaB"));
        assertEquals("B", stored.getString("alternativaCorreta"));
        for (TextView field : new TextView[] { activity.editTextQuestion, activity.alternativeA, activity.alternativeB,
                activity.alternativeC, activity.alternativeD }) {
            assertEquals("", field.getText().toString());
        }
        // After success the whole form is reset: no radio button checked (-1), the spinner back at
        // position 6, and selectedSubject and correctAnswer emptied.
        assertEquals(-1, activity.answerGroup.getCheckedRadioButtonId());
        assertEquals(6, activity.spinner.getSelectedItemPosition());
        assertEquals("", activity.selectedSubject);
        assertEquals("", activity.correctAnswer);
    }

    @Test
    public void emptyFieldShowsItsErrorAndPostsNothing() {
        RegisterActivity activity = open(null);
        fill(activity, "Qual destes é um navegador?", activity.editTextQuestion);
        assertEquals("Campo descrição vazio!", activity.layoutAnswer.getError());
        // question stays null because nothing was built for posting. Alternative A keeps its text,
        // so a failed check does not clear the form.
        assertNull(activity.question);
        assertEquals("Linux", activity.alternativeA.getText().toString());
    }

    @Test
    public void noSubjectShowsTheAlertAndPostsNothing() {
        RegisterActivity activity = open(null);
        fill(activity, "Qual destes é um navegador?", activity.spinner);
        // The alert is found as a text somewhere in the window.
        assertTrue(shows(activity.getWindow().getDecorView(), "Escolha a matéria!"));
        assertNull(activity.question);
    }

    @Test
    public void noAnswerShowsTheAlertAndPostsNothing() {
        RegisterActivity activity = open(null);
        fill(activity, "Qual destes é um navegador?", activity.answerGroup);
        assertTrue(shows(activity.getWindow().getDecorView(), "Escolha a alternativa correta!"));
        assertNull(activity.question);
    }
}
