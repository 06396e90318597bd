/*
 * The start's dialogs (called from StartApp): share with friends (drawer item 6) and its WhatsApp and
 * Facebook buttons, the daily "contribute" dialog on a launch one day after the first, and the rating
 * prompt past its launches and days. Facebook and WhatsApp are not here: the log tells what each was sent.
 */
package activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.widget.TextView;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.NativeProtocol;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import guilhermecosta.br.quizconcursopmmg2015.R;

final class DialogSteps {
    private DialogSteps() {
    }

    /**
     * Each dialog needs a fresh launch after its preferences are written. The last launched
     * activity is left in start.main for the steps that follow.
     */
    static void run(StartApp start) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the install grants it on a device; this host has no advertising id service for Facebook's attribution
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);
        // Robolectric then refuses binds for this action, so the bind to the advertising id
        // service fails at once instead of hanging.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");

        AtividadePrincipal main = start.main;
        main.drawer.setSelection(6);
        // Idling the main looper lets the drawer selection and the dialog's show run before shown
        // searches for the dialog.
        StartApp.idle();
        AlertDialog share = shown("Convide seus amigos");
        start.shot("share", main);
        share.findViewById(R.id.imgWhatsApp).performClick();
        // getNextStartedActivity consumes the intent this click started, so each button's intent
        // is read before the next click.
        Intent whatsApp = shadowOf(main).getNextStartedActivity();
        start.say("WhatsApp: " + whatsApp.getAction() + " to " + whatsApp.getPackage() + ": "
                + whatsApp.getStringExtra(Intent.EXTRA_TEXT));
        share.findViewById(R.id.imgFacebook).performClick();
        ShadowActivity.IntentForResult facebook = shadowOf(main).getNextStartedActivityForResult();
        start.say("Facebook's ShareDialog: " + facebook.intent.getComponent().getClassName() + " for result "
                + facebook.requestCode + " with " + facebook.intent.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS"));
        // what FacebookActivity answers when the user closes Facebook's dialog
        main.onActivityResult(facebook.requestCode, Activity.RESULT_CANCELED, NativeProtocol.createProtocolResultIntent(
                facebook.intent, null, new FacebookOperationCanceledException()));
        share.dismiss();
        StartApp.idle();
        start.say("share dialog closed, toolbar: " + main.getSupportActionBar().getTitle());

        // the day after: what yesterday's launch wrote when it showed the dialog (the day after it)
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("dataIsShowAnswer", new SimpleDateFormat("dd/MM/yyyy").format(new Date())).commit();
        // launch(null) starts a new main activity, which reads the preference written above; the
        // contribute dialog is then looked up on it.
        main = start.launch(null);
        start.shot("contribute", main);
        click(shown("Olá, já contribiu"), DialogInterface.BUTTON_POSITIVE);
        start.say("Sim opens " + shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // what seven launches over three days leave behind
        app.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit().putInt("launch_count", 6)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 3 * DateUtils.DAY_IN_MILLIS).commit();
        // The count is 6 rather than 7 because initAppRater adds one per call, so a launch that
        // counts itself reaches 7. Exactly 3 days back meets DAYS_UNTIL_PROMPT because the clock
        // has moved on by the time checkRatingPrompt compares.
        main = start.launch(null);
        start.shot("rating", main);
        // The rating message begins with the user's name, so the search key is built from
        // currentUser; Avaliar also sets dontshowagain, so no later launch prompts again.
        click(shown("Olá " + main.currentUser.getName() + ","), DialogInterface.BUTTON_POSITIVE);
        start.say("Avaliar opens " + shadowOf(main).getNextStartedActivity().getDataString());
        start.main = main;
    }

    /** The dialog showing now whose message starts so. */
    static AlertDialog shown(String message) {
        // Keeps the last match in getShownDialogs, not the first, and returns null when no showing
        // dialog's message starts so.
        AlertDialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && text != null && text.getText().toString().startsWith(message)) {
                found = (AlertDialog) dialog;
            }
        }
        return found;
    }

    static void click(AlertDialog dialog, int button) {
        // getButton needs a shown dialog; idling afterwards lets the click's listener and any
        // started activity be recorded before callers read them.
        dialog.getButton(button).performClick();
        StartApp.idle();
    }
}
