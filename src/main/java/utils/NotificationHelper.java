/*
 * Posts or cancels a high-priority inbox-style notification that greets the user, states how many
 * days remain until the exam and invites a practice quiz. Tapping the notification and pressing
 * its "Praticar" action both broadcast the actionPlay intent, so one receiver filtering on that
 * action handles either. The notification is always posted with ID 5, so each new call replaces
 * the previous one, and cancel removes it only when given that same ID.
 */
package utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import guilhermecosta.br.quizconcursopmmg2015.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationHelper {
    /**
     * A broadcast receiver must filter on this exact action string to react to taps on the
     * notification or its button.
     */
    public static String actionPlay = "guilhermecosta.br.quizconcursopmmg2015.ACTION_PLAY";
    public static void cancel(Context context, int notificationReferenceId) {
        NotificationManagerCompat.from(context).cancel(notificationReferenceId);
    }

    public static void showNotification(Context context, String name, String title, String daysLeft) {
        List<String> messages = new ArrayList<>();

        // Sets up the event data.
        messages.add("Olá " + name);
        // daysLeft is inserted unchanged, e.g. "30" yields "Faltam 30 dias para a prova."
        messages.add("Faltam " + daysLeft + " dias para a prova.");
        messages.add("Clica aqui para fazer o simulado!");

        // Sets up the messages list.
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(title);
        for (String message : messages) {
            inboxStyle.addLine(message);
        }

        // Sets up "intent" that will be triggered when
        // the user taps the notification.
        Intent i = new Intent(NotificationHelper.actionPlay);
        // Both PendingIntents use the same intent, request code 0 and no flags, so the system
        // treats them as matching and either one fires the same broadcast.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);

        // Sets up the "Praticar" button at the user's notification.
        PendingIntent practiceIntentButton =  PendingIntent.getBroadcast(context, 0, i, 0);

        // Sets up the notification builder.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        builder.setSmallIcon(R.drawable.ic_icon);
        builder.setContentTitle(title);
        // The collapsed view shows only the greeting line; all three lines appear when the inbox
        // style is expanded.
        builder.setContentText(messages.get(0));
        builder.setContentIntent(pi);
        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.addAction(R.drawable.ic_play, "Praticar", practiceIntentButton);
        // Shows 3 here, the count of lines added above.
        builder.setNumber(messages.size());
        builder.setStyle(inboxStyle);

        // Shows the notification.
        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(context);
        // Fixed ID 5 is what cancel needs to remove this notification.
        notificationManager.notify(5, builder.build());
    }

}
