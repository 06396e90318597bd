package in.ubee.models.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import in.ubee.private_.DebugFlags;
import in.ubee.private_.RetryTask;

/**
 * Retry task that stores version under "sdk_version" in the given preferences when
 * ModelPrefs.isNewVersion reports a new version.
 */
final class ModelPrefs$1 extends RetryTask {
    final Context context;
    final SharedPreferences preferences;
    final int version;

    ModelPrefs$1(Context context1, SharedPreferences sharedpreferences, int i) {
        super();
        context = context1;
        preferences = sharedpreferences;
        version = i;
    }

    @Override
    protected void onFailure(Throwable throwable) {
        // Failures are only logged, and only when warning logs are enabled.
        if (DebugFlags.isWarningLogEnabled()) {
            Log.w(ModelPrefs.TAG, "PersistentJsonableManager task has failed with error: ", throwable);
            throwable.printStackTrace();
        }
    }

    @Override
    protected void performTask() {
        if (ModelPrefs.isNewVersion(context)) {
            // commit() writes synchronously, so the value is stored before performTask returns.
            preferences.edit().putInt("sdk_version", version).commit();
        }
    }
}
