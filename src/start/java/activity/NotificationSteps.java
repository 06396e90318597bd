/*
 * The start's push part (called from StartApp): the registration id that the app got from GCM (the
 * stand-in) and sent to the quiz server, the exam reminder that a push message shows (the host sends
 * GCM's message broadcast itself) and the screen that its "Praticar" action opens.
 */
package activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import utils.GcmHelper;

final class NotificationSteps {
    private NotificationSteps() {
    }

    /**
     * Waits for the registration id, then sends the push broadcast, checks what was posted, and
     * follows the first action into a rebuilt main activity.
     */
    static void run(StartApp start) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartApp.await(() -> !GcmHelper.getRegistrationId(app).isEmpty());
        start.say("GCM registration id " + GcmHelper.getRegistrationId(app));

        // GCM delivers the exam reminder
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("title", "Prova PMMG 2015").putExtra("daysLeft", "12"));
        // The broadcast is delivered through the main looper, so idling runs the receiver before
        // the notification manager is checked.
        StartApp.idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks the notification up by id 5; the same id is checked again after the action to tell
        // whether the notification was cancelled.
        Notification notification = shadowOf(manager).getNotification(5);
        start.say("notification: " + notification.extras.getString(Notification.EXTRA_TITLE));
        for (CharSequence line : notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)) {
            start.say("  " + line);
        }
        start.say("  [" + notification.actions[0].title + "]");

        // Sends the first action's PendingIntent as a tap would; the activity it starts is then
        // taken from the application's started intents.
        notification.actions[0].actionIntent.send();
        StartApp.idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        start.say("Praticar: notification 5 " + (shadowOf(manager).getNotification(5) == null ? "cancelled" : "still shown")
                + ", opens " + opened.getComponent().getClassName() + " with isClickPraticeButton="
                + opened.getBooleanExtra("isClickPraticeButton", false));
        start.main.finish();
        // The old main is finished and a new one is built from the exact intent the action
        // started, so its extras reach the new activity.
        start.main = org.robolectric.Robolectric.buildActivity(AtividadePrincipal.class, opened).setup().get();
        start.shot("praticar", start.main);
        start.say("shown: drawer item " + start.main.drawer.getCurrentSelection() + ", " + start.main.getSupportFragmentManager()
                .findFragmentById(guilhermecosta.br.quizconcursopmmg2015.R.id.rl_fragment_container).getClass().getSimpleName());
    }
}
