/*
 * Throttles uploads of user data. Each call runs on the background executor and checks a timestamp
 * in shared preferences. Only when a day has passed does it send the app id and advertising id
 * through UbeeRequests. The timestamp is written only on success, so a failed upload is retried on
 * the next call.
 */
package in.ubee.api.profile;

import android.content.Context;
import android.content.SharedPreferences;

import in.ubee.api.ModelRegistry;
import in.ubee.api.UbeeRequests;
import in.ubee.private_.BackgroundExecutor;
import in.ubee.private_.RequestException;
import in.ubee.private_.ResponseListener;

import java.util.concurrent.TimeUnit;

/**
 * Uploads the user data to the ad service (POST /user_data) at most once a day.
 */
public final class UserDataManager {

    private static final String PREFERENCES = "in.ubee.UserDataManager";
    private static final String LAST_UPLOAD = "last_upload";
    private static final long INTERVAL = TimeUnit.DAYS.toMillis(1);

    private UserDataManager() {
    }

    /**
     * The listener, when given, hears the outcome of an upload; none is made (and it hears
     * nothing) while the last one is less than a day old.
     */
    public static void startUpload(final Context context, final ResponseListener listener) {
        // The application context is used so the queued task keeps no Activity alive.
        final Context appContext = context.getApplicationContext();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final SharedPreferences prefs = appContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
                // A missing timestamp reads as 0, so the first call always uploads. For example,
                // with the last upload at 10:00 and a call at 09:00 the next day, 23 hours is
                // below 24, so the call returns and the listener hears nothing.
                if (System.currentTimeMillis() - prefs.getLong(LAST_UPLOAD, 0) < INTERVAL) {
                    return;
                }
                UserData userData = new UserData(ModelRegistry.getPrimaryModels(appContext).getAppId(),
                        AppInfo.getAdvertisingId(appContext));
                UbeeRequests.getInstance(appContext).uploadUserData(userData, new ResponseListener() {
                    @Override
                    public void onSuccess(Object data) {
                        // The day-long window starts only after a successful upload, and apply
                        // saves the time without blocking this callback.
                        prefs.edit().putLong(LAST_UPLOAD, System.currentTimeMillis()).apply();
                        if (listener != null) {
                            listener.onSuccess(data);
                        }
                    }

                    @Override
                    public void onError(RequestException e) {
                        // Errors are passed on while the timestamp stays unchanged.
                        if (listener != null) {
                            listener.onError(e);
                        }
                    }
                });
            }
        });
    }
}
