package in.ubee.api.profile;

import android.content.Context;

import in.ubee.api.ModelRegistry;
import in.ubee.api.Module;
import in.ubee.api.UbeeRequests;
import in.ubee.api.models.AdsAuthToken;
import in.ubee.private_.BackgroundExecutor;
import in.ubee.private_.DependencyChecker;
import in.ubee.private_.ResponseListener;

/**
 * Sends the user data of an app registered for ads to the ad service.
 */
public final class UserDataManager {

    private UserDataManager() {
    }

    public static void startUpload(final Context context, final ResponseListener listener) {
        final AdsAuthToken token = ModelRegistry.getPrimaryModels(context);
        if (!Module.USER_DATA.isEnabled() || !DependencyChecker.isRegistered(token)) {
            return;
        }
        // the advertising id is read off the main thread
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                UserData data = new UserData(token.getAppId(), AppInfo.getAdvertisingId(context));
                UbeeRequests.getInstance(context).uploadUserData(data, listener);
            }
        });
    }
}
