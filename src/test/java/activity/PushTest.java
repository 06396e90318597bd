/*
 * Tests push delivery. The GCM registration id the app obtains must reach the quiz server, and a
 * received exam-reminder push must show notification 5, whose action opens the practice screen.
 * receivePush writes a registered user into storage and preferences, then broadcasts the intent
 * GCM would send. gcmIdOnServer reads the ranking page to find what the server holds for a given
 * user id.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import guilhermecosta.br.quizconcursopmmg2015.R;
import in.ubee.api.ads.AdsTestSupport;
import utils.GcmHelper;
import utils.User;
import utils.UserDao;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    static String gcmIdOnServer(String userId) throws Exception {
        // Fetches the whole ranking list and scans it for the id. The result is "" when the user
        // is absent, and also when the gcm_id key is missing, because optString yields an empty
        // string for a missing key.
        try (InputStream in = new URL("https://www.quizserver.example/smpmmg/ranking.php").openStream()) {
            JSONArray users = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                if (user.getString("id").equals(userId)) {
                    return user.optString("gcm_id");
                }
            }
        }
        return "";
    }

    /** The exam reminder as GCM delivers it to the app. */
    static void receivePush() {
        Context app = RuntimeEnvironment.getApplication();
        User user = new User("Ana Souza", "ana@example.com", "1001", "");
        // The same id 7 goes into the stored user and the "user" preferences, with isregistered
        // set to true, so storage looks as it does after registration.
        user.setId("7");
        new UserDao(app).saveUser(user);
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putBoolean("isregistered", true).putString("id", "7").commit();
        // The category is the app's package name, and both extras are strings, so daysLeft is "12"
        // rather than a number.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("title", "Prova PMMG 2015").putExtra("daysLeft", "12");
        app.sendBroadcast(push); // GCM, which holds com.google.android.c2dm.permission.SEND, sends it on a device
        // Idling lets the receiver's work run before the notification is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void registrationIdReachesTheQuizServer() throws Exception {
        AtividadePrincipal activity = AtividadePrincipalTest.launch(new User("Bia Lima", "bia@example.com", "2002", ""));
        // Polls until registration has finished and the server holds a non-empty gcm id. Checked
        // exceptions from the fetch are rethrown as AssertionError so the lambda fits a
        // BooleanSupplier.
        AdsTestSupport.await(() -> {
            try {
                return activity.isRegistered() && !gcmIdOnServer(activity.getSavedUserId()).isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The id stored locally must equal the one the server stored for this user.
        assertEquals(GcmHelper.getRegistrationId(activity), gcmIdOnServer(activity.getSavedUserId()));
    }

    @Test
    public void pushShowsTheExamReminder() {
        receivePush();
        // The reminder is posted with id 5, and daysLeft "12" appears in the second inbox line.
        Notification notification = shadowOf(notificationManager()).getNotification(5);
        assertEquals("Prova PMMG 2015", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Arrays.asList("Olá Ana Souza", "Faltam 12 dias para a prova.", "Clica aqui para fazer o simulado!"),
                Arrays.asList(notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)).stream()
                        .map(CharSequence::toString).collect(java.util.stream.Collectors.toList()));
        assertEquals("Praticar", notification.actions[0].title.toString());
    }

    @Test
    public void praticarActionOpensPraticar() throws Exception {
        receivePush();
        Notification notification = shadowOf(notificationManager()).getNotification(5);
        // Sends the action's pending intent, as tapping the action would.
        notification.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        // Using the action cancels the notification.
        assertEquals(null, shadowOf(notificationManager()).getNotification(5));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The activity is started from the application context, so its intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The intent that was started is fed to a fresh activity to check that it lands on the
        // practice fragment.
        AtividadePrincipal activity = org.robolectric.Robolectric.buildActivity(AtividadePrincipal.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.rl_fragment_container) instanceof PraticarFragment);
    }
}
