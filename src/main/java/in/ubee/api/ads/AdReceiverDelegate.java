/*
 * Handles broadcast intents for the ads module. onReceive only acts when the module is enabled and
 * its model is ready. It then starts the location and geofencing services and routes the action
 * either to the geofence tasks or to the notification click handler. Instances come from one
 * shared static AdReceiverFactory, and any failure inside onReceive is reported rather than thrown
 * to the broadcast caller.
 */
package in.ubee.api.ads;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import in.ubee.api.Config;
import in.ubee.api.Module;
import in.ubee.api.SdkInitializer;
import in.ubee.api.ads.geofencing.GeofenceTasks;
import in.ubee.api.ads.notification.NotificationAdManager;
import in.ubee.private_.CriticalErrorManager;
import in.ubee.private_.LogEntryDatabase;
import in.ubee.private_.LogHelper;

public class AdReceiverDelegate {

    /**
     * Entries are logged under the receiver class's tag, so they read as coming from the receiver
     * rather than from this delegate.
     */
    private static final String logTag = LogHelper.tagFor(AdReceiver.class);
    /**
     * One factory shared by all callers; getFactory returns this same instance on every call.
     */
    private static AdReceiverFactory factory = new AdReceiverFactory();

    /**
     * Protected constructor to avoid direct instantiation
     */
    protected AdReceiverDelegate() {
    }

    /**
     * Get a factory to create instances of {@link AdReceiverDelegate}
     *
     * @return the factory to create instances of {@link AdReceiverDelegate}
     */
    public static AdReceiverFactory getFactory() {
        return factory;
    }

    public void onReceive(final Context context, final Intent intent) {
        try {
            // With verbose logging on, every intent is recorded, including those dropped by the
            // checks below; a null action is logged as the text null.
            if (Config.verbose) LogEntryDatabase.addEntry(context, "Intent received with action: " + intent.getAction());
            // When the module is disabled or the model is not ready, the intent is dropped with no
            // further work.
            if (Module.ADS.isEnabled() && Config.isModelReady(context)) {
                final String action = intent.getAction();
                if(action != null) {
                    // Both services are started for every non-null action, before the dispatch. A
                    // boot broadcast or an unrecognized action therefore still leaves location and
                    // geofencing running.
                    SdkInitializer.startLocationService(context);
                    SdkInitializer.startGeofencing(context);
                    // An action not listed here gets no handling beyond the service starts above.
                    switch (action) {
                        case Intent.ACTION_BOOT_COMPLETED:
                            if (Config.adsDebug) Log.i(logTag, "Boot was completed");
                            break;
                        case "inlocomedia_qxbkneuicgkethkxenokxe":
                            GeofenceTasks.restart(context);
                            break;
                        case "inlocomedia_jkbxenxlcgxeukjkqjk":
                            GeofenceTasks.handleExtras(context, intent.getExtras());
                            break;
                        case "inlocomedia_oeuxanuioeaogiatohexmxqjng":
                            GeofenceTasks.handleIntent(context, intent);
                            break;
                        case "inlocomedia_eutohioeideuoxoke9u":
                            GeofenceTasks.handlePollingAlarm(context, intent.getExtras());
                            break;
                        case "in.ubee.api.NOTIFICATION_CLICKED":
                            NotificationAdManager.handleClick(context, intent);
                            break;
                    }
                }
            }
        } catch (Throwable e) {
            // Any Throwable, including one from a handler, is reported against the ADS module
            // instead of escaping the broadcast callback.
            CriticalErrorManager.notifyErrorType(logTag, e, Module.ADS);
        }
    }
}
