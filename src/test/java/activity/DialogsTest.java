/*
 * Tests the dialogs the main activity opens: the share invitation with its WhatsApp and Facebook
 * targets, the once-a-day contribute prompt, and the rating prompt. Dialogs are found through
 * ShadowDialog by the start of their message text. Every button click is followed by a looper idle
 * so the click handlers run. The contribute prompt depends on a saved date, which
 * launchedYesterday writes by back-dating a private field of an activity that is never set up.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.NativeProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Date;

import guilhermecosta.br.quizconcursopmmg2015.R;
import utils.User;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * The one user that every launch in this class passes as the extra.
     */
    static final User ANA = new User("Ana Souza", "ana@example.com", "1001", "");

    static AtividadePrincipal launch() {
        return AtividadePrincipalTest.launch(ANA);
    }

    /**
     * Message prefixes only; shown matches them with startsWith, so the rest of the text may vary.
     */
    static final String CONTRIBUTE = "Olá, já contribiu";
    static final String RATING = "Olá Ana Souza, se você gosta do app";

    /** The dialog showing now whose message starts so, or null. */
    static AlertDialog shown(String message) {
        // Scans every dialog shown so far and keeps the last one that is still showing and
        // matches. A dismissed earlier copy therefore does not count, and the result is null when
        // nothing matches.
        AlertDialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && ((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith(message)) {
                found = (AlertDialog) dialog;
            }
        }
        return found;
    }

    static void click(AlertDialog dialog, int button) {
        // Idling lets the button listener's posted work run before the caller checks its effect.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes the date that a launch of the day before writes when it shows the dialog. */
    static void launchedYesterday() throws Exception {
        // get without setup means onCreate never runs, so this instance shows no dialog. It exists
        // only to carry the back-dated startDate, which is set through reflection before
        // saveShowAnswerDate is called.
        AtividadePrincipal yesterday = Robolectric.buildActivity(AtividadePrincipal.class).get();
        Field startDate = AtividadePrincipal.class.getDeclaredField("startDate");
        startDate.setAccessible(true);
        startDate.set(yesterday, new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS));
        yesterday.saveShowAnswerDate();
    }

    @Test
    public void shareSendsTheInvitationToWhatsAppAndFacebook() {
        // the install grants it on a device; this host has no advertising id service for Facebook's attribution
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        AtividadePrincipal activity = launch();
        // Drawer item 6 opens the invitation dialog.
        activity.drawer.setSelection(6);
        AlertDialog dialog = shown("Convide seus amigos para estudar no app também!");
        String link = activity.getString(R.string.store_link);

        dialog.findViewById(R.id.imgWhatsApp).performClick();
        // getNextStartedActivity removes the intent it returns, so each check sees only the intent
        // from the click just before it.
        Intent whatsApp = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, whatsApp.getAction());
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertTrue(whatsApp.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));

        dialog.findViewById(R.id.imgFacebook).performClick();
        // The Facebook share is started for a result, so its request code is needed to hand the
        // cancel back below.
        org.robolectric.shadows.ShadowActivity.IntentForResult facebook = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), facebook.intent.getComponent().getClassName());
        assertTrue(facebook.intent.getExtras().toString().contains(link));
        // what FacebookActivity answers when the user closes the dialog
        activity.onActivityResult(facebook.requestCode, Activity.RESULT_CANCELED, NativeProtocol.createProtocolResultIntent(
                facebook.intent, null, new FacebookOperationCanceledException()));
        // The activity's result handling logs the cancel under its TAG, which is the only visible
        // trace of it.
        assertTrue(ShadowLog.getLogsForTag(AtividadePrincipal.TAG).stream().anyMatch(l -> l.msg.equals("Facebook share cancelled")));

        // After dismissal the toolbar title must be back to the app name.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.app_name), ((Toolbar) activity.findViewById(R.id.tb_main)).getTitle().toString());
    }

    @Test
    public void contributeYesOpensAddQuestion() throws Exception {
        // The saved date is back-dated before launching, so this launch shows the prompt.
        launchedYesterday();
        AtividadePrincipal activity = launch();
        click(shown(CONTRIBUTE), DialogInterface.BUTTON_POSITIVE);
        assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contributeDialogShowsOnceADayFromTheDayAfterTheFirstLaunch() throws Exception {
        // Two launches on the first day show nothing. After back-dating, one launch shows the
        // prompt. Once the user declines, a further launch on the same day shows nothing again.
        launch();
        assertNull(shown(CONTRIBUTE));
        launch();
        assertNull(shown(CONTRIBUTE));

        launchedYesterday();
        launch();
        click(shown(CONTRIBUTE), DialogInterface.BUTTON_NEGATIVE);
        assertNull(shown(CONTRIBUTE));
        launch();
        assertNull(shown(CONTRIBUTE));
    }

    @Test
    public void ratingPromptOpensTheStorePageOncePastLaunchesAndDays() {
        // A launch count of 6 and a first launch three days ago put the rater past its launch and
        // day thresholds. commit writes synchronously, so the launch reads these values.
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE).edit()
                .putInt("launch_count", 6).putLong("date_firstlaunch", System.currentTimeMillis() - 3 * DateUtils.DAY_IN_MILLIS)
                .commit();
        AtividadePrincipal activity = launch();
        click(shown(RATING), DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The market URI carries the app's package name.
        assertEquals("market://details?id=guilhermecosta.br.quizconcursopmmg2015", store.getDataString());

        // Once the user has accepted, the next launch must not prompt again.
        launch();
        assertNull(shown(RATING));
    }
}
