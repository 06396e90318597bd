/*
 * On each received broadcast, reads the stored user id from the "user" preferences and loads that
 * user through UserDao. It then passes the user's name, with the intent's title and daysLeft
 * extras, to NotificationHelper.showNotification.
 */
package utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** GCM's message broadcast: the exam reminder, with the title and the days left in its data. */
public class GcmMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String userId = context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("id", "");
        User user = new UserDao(context).findUser(userId);
        NotificationHelper.showNotification(context, user.getName(), intent.getStringExtra("title"),
                intent.getStringExtra("daysLeft"));
    }
}
