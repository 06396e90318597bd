package activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import utils.NotificationHelper;

/** The notification's tap and its "Praticar" action: opens the main screen on Praticar. */
public class PlayActionReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationHelper.cancel(context, 5);
		Intent main = new Intent(context, AtividadePrincipal.class);
		main.putExtra("isClickPraticeButton", true);
		main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(main);
	}
}
