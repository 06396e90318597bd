/*
 * The start's steps for "Adicionar Perguntas" (drawer item 5): on the form that the drawer opens, presses
 * "Adicionar" with the description left empty, to show the form's errors, then adds two questions of different
 * subjects to the quiz server. StartApp runs them with the user registered.
 */
package activity;

import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import guilhermecosta.br.quizconcursopmmg2015.R;

final class QuestionSteps {
    private final StartApp app;
    private RegisterActivity form;

    QuestionSteps(StartApp app) {
        this.app = app;
    }

    /**
     * The form is built from the intent that drawer item 5 started, because Robolectric does not
     * launch started activities itself. The first Adicionar, with an empty description, must fail;
     * the description is then typed and two questions are added.
     */
    void run() throws Exception {
        app.main.drawer.setSelection(5);
        StartApp.idle();
        ActivityController<RegisterActivity> controller = Robolectric
                .buildActivity(RegisterActivity.class, shadowOf(app.main).getNextStartedActivity()).setup();
        form = controller.get();
        app.shot("add-question", form);

        String description = "Qual rio nasce na Serra da Canastra, em Minas Gerais?";
        // Passing "" leaves the description as the new form has it, empty, so the next press shows
        // layoutAnswer's error.
        fill("Geografia", "", "Rio São Francisco", "Rio Amazonas", "Rio Tietê", "Rio Negro", R.id.rbA);
        form.findViewById(R.id.buttonAdd).performClick();
        StartApp.idle();
        app.shot("add-question-empty-description", form);
        app.say("the form shows \"" + form.layoutAnswer.getError() + "\" and posts nothing");
        type(form.editTextQuestion, description);
        app.shot("add-question-filled", form);
        add("geografia");

        fill("Matemática", "Quanto é 2 elevado a 5?", "10", "25", "32", "64", R.id.rbC);
        add("matematica");

        // Runs the form through the end of its lifecycle so it does not outlive these steps.
        controller.pause().stop().destroy();
        StartApp.idle();
    }

    /** As a user: picks the subject, types into each field in turn, checks the correct answer. */
    private void fill(String subject, String description, String a, String b, String c, String d, int answer) {
        // Selects the item whose text equals subject; if none matches, the spinner keeps its
        // current selection.
        for (int i = 0; i < form.spinner.getCount(); i++) {
            if (subject.equals(form.spinner.getItemAtPosition(i))) {
                form.spinner.setSelection(i);
            }
        }
        StartApp.idle();
        type(form.editTextQuestion, description);
        type(form.alternativeA, a);
        type(form.alternativeB, b);
        type(form.alternativeC, c);
        type(form.alternativeD, d);
        form.answerGroup.check(answer);
        // Skips the radio button's check animation, so the screenshot shows the final state.
        form.answerGroup.jumpDrawablesToCurrentState();
        StartApp.idle();
    }

    private void type(EditText field, String text) {
        // Empty text is skipped, not set, so a field passed "" keeps whatever it already holds.
        if (!text.isEmpty()) {
            field.requestFocus();
            // The shadow's current focus is set too, so the form sees the same focused field a
            // real tap would give.
            shadowOf(form).setCurrentFocus(field);
            field.setText(text);
        }
    }

    /** Presses "Adicionar" and waits until the form confirms it. */
    private void add(String name) throws Exception {
        form.findViewById(R.id.buttonAdd).performClick();
        // Polls until the window's view tree shows the confirmation text.
        StartApp.await(() -> RegisterActivityTest.shows(form.getWindow().getDecorView(), "Pergunta adicionada!"));
        form.answerGroup.jumpDrawablesToCurrentState();
        app.shot("add-question-" + name, form);
    }
}
