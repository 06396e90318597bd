package in.ubee.private_;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import in.ubee.api.Module;
import in.ubee.api.ads.AdError;
import in.ubee.api.exception.UbeeAPIException;

/**
 * Central class for data collection of analytics
 *
 */
public class AnalyticsTracker implements Thread.UncaughtExceptionHandler {

    /**
     * Tag for logging
     *
     */
    static final String TAG = LogHelper.tagFor(AnalyticsTracker.class);

    /**
     * Static instance
     *
     */
    private static AnalyticsTracker instance;

    /**
     * Internal store for analytics events
     *
     */
    AnalyticsDatabase store;

    /**
     * Application context
     *
     */
    Context appContext;

    /**
     * Internal RetryTask for uploading data
     *
     */
    private RetryTask task;

    /**
     * Builds a new analytics tracker.
     *
     * @param context the context of the application
     */
    private AnalyticsTracker(Context context) {
        // This is the tracker itself acting as the store's uncaught-exception handler, so storage
        // errors are routed to uncaughtException below.
        store = new AnalyticsDatabase(context, this);
        // Only the application context is retained by the tracker, so this long-lived singleton
        // does not hold the caller's context.
        appContext = context.getApplicationContext();
    }

    /**
     * Build ContentValues for linking an error to the internal key-value storage.
     *
     * @param adError          the ad error
     * @param errorDescription a description of the error
     * @return the ContentValues
     */
    private static ContentValues buildErrorValues(AdError adError, String errorDescription) {
        ContentValues values = new ContentValues();

        // ad_error is always written. A null error is recorded as "Unhandled error", so failure
        // rows never lack the key.
        if (adError != null) {
            values.put("ad_error", adError.toString());
        } else {
            values.put("ad_error", "Unhandled error");
        }

        // error_message is left out entirely when the description is empty, rather than being
        // stored as an empty value.
        if (!Validator.isEmpty(errorDescription)) {
            values.put("error_message", errorDescription);
        }

        return values;
    }

    /**
     * Builds an error event-tracking value using an exception.
     *
     * @param adError   the error enum
     * @param throwable the exception
     * @return the error values
     */
    private static ContentValues buildErrorValuesFromThrowable(AdError adError, Throwable throwable) {
        return buildErrorValues(adError, UbeeAPIException.getFormattedMessage(throwable));
    }

    /**
     * Builds an event-tracking value for the triggered event .
     *
     * @param triggered the value of the event
     * @return the trigger evnet values
     */
    private static ContentValues buildTriggeredValues(boolean triggered) {
        ContentValues values = new ContentValues();
        // Stored as the integer 1 or 0, matching how the store receives the flag.
        values.put("triggered", triggered ? 1 : 0);
        return values;
    }

    /**
     * Get/create static instance of the analytics tracker.
     *
     * @param applicationContext the application context
     * @return the tracker instance
     */
    public static synchronized AnalyticsTracker getInstance(Context applicationContext) {
        // The first caller's context builds the singleton, and contexts passed on later calls are
        // ignored.
        if (instance == null) {
            instance = new AnalyticsTracker(applicationContext);
        }
        return instance;
    }

    /**
     * Queue internal analytics event.
     *
     * @param requestId     the request id
     * @param args          the arguments to save
     */
    private void queueEvent(final long requestId, final ContentValues args) {
        // Writes run on a background thread, so callers never block on the database. Failures
        // there are reported to the error manager instead of being thrown back to the caller.
        ThreadDispatcher.postBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    store.saveAnalytics(requestId, args);
                } catch (Throwable ex) {
                    CriticalErrorManager.notifyErrorType(TAG, ex, Module.ADS_ANALYTICS);
                }
            }
        });
    }

    /**
     * Queue internal event.
     *
     * @param requestId     the request id
     * @param eventType     the internal event type
     * @param args          the arguments
     */
    private void queueTypedEvent(final long requestId, final String eventType, final ContentValues args) {
        // Typed events go through upsertEvent with a type key ("json", "impression", "webview",
        // "click", "back_to_app"), not through saveAnalytics.
        ThreadDispatcher.postBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    store.upsertEvent(requestId, eventType, args);
                } catch (Throwable ex) {
                    CriticalErrorManager.notifyErrorType(TAG, ex, Module.ADS_ANALYTICS);
                }
            }
        });
    }

    /**
     * Schedules the upload task of the analytics tracker, cancelling any previous one.
     *
     * @param applicationContext the application context
     * @param responseListener   the response listener
     */
    public static synchronized void start(Context applicationContext, final ResponseListener responseListener) {
        final AnalyticsTracker tracker = getInstance(applicationContext);
        // The previous task is cancelled first, so that repeated start calls never leave two
        // upload tasks running.
        if (tracker.task != null) {
            tracker.task.cancel();
        }

        // When the module is disabled at start, no task is created. The old task has already been
        // cancelled, so uploads stop.
        if (Module.ADS_ANALYTICS.isEnabled()) {
            tracker.task = new RetryTask() {
                @Override
                protected void performTask() {
                    // This is checked again on every run, because the module can be disabled after
                    // scheduling, for example by a reported error.
                    if (Module.ADS_ANALYTICS.isEnabled()) {
                        LogUploader.uploadAnalytics(tracker.appContext, tracker.store, responseListener);
                    }
                }

                @Override
                protected void onFailure(Throwable throwable) {
                    CriticalErrorManager.notifyErrorType(TAG, throwable, Module.ADS_ANALYTICS);
                }
            };
            tracker.task.schedule(TAG);
        }
    }

    /**
     * Adds a new analytics row for an ad request, off the UI thread.
     *
     * @return the row id, the request id the log methods take, or -1 if disabled or on failure
     */
    public synchronized long newRequestId() {
        // The value -1 means the module is disabled or the store call threw.
        long requestId = -1;

        if (Module.ADS_ANALYTICS.isEnabled()) {
            // This is a store operation, so it must not run on the UI thread.
            DependencyChecker.checkNotUiThread(TAG);
            try {
                requestId = this.store.insertAnalytics(appContext);
            } catch (Throwable ex) {
                CriticalErrorManager.notifyErrorType(TAG, ex, Module.ADS_ANALYTICS);
            }
        }

        return requestId;
    }

    /**
     * Logs the connection status while loading the advertisement.
     *
     * @param requestId request id of a given advertisement load
     */
    public void logConnectionType(long requestId) {
        if (Module.ADS_ANALYTICS.isEnabled()) {
            try {

                NetworkInfo netInfo = NetworkUtils.activeNetworkInfo(appContext);
                // Nothing is logged when network info is unavailable or the device is neither
                // connected nor connecting.
                if (netInfo != null && netInfo.isConnectedOrConnecting()) {

                    ContentValues values = new ContentValues();
                    values.put("connection_type", netInfo.getType());

                    // The subtype is recorded only for mobile networks. For other types the key is
                    // omitted.
                    if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        values.put("mobile_connection_type", netInfo.getSubtype());
                    }

                    queueEvent(requestId, values);
                }
            } catch (Throwable ex) {
                CriticalErrorManager.notifyErrorType(TAG, ex, Module.ADS_ANALYTICS);
            }
        }
    }

    /**
     * Logs the time spent to process ad request from the server.
     *
     * @param requestId request id of a given advertisement load
     * @param duration    duration of the process in milliseconds
     */
    public void logDuration(long requestId, long duration) {
        if (Module.ADS_ANALYTICS.isEnabled()) {
            queueTypedEvent(requestId, "json", buildDurationValues(duration));
        }
    }

    /**
     * Build duration values for analytics store.
     *
     * @param duration the duration of the event
     * @return the content values with the given duration
     */
    private static ContentValues buildDurationValues(long duration) {
        ContentValues values = new ContentValues();
        values.put("duration", duration);
        return values;
    }

    /**
     * Logs error when loading an advertisement from server.
     *
     * @param requestId request id of the advertisement loaded
     * @param adError  error enum representing the error.
     * @param comment  error comment
     * @param duration duration of the process in milliseconds
     */
    public void logError(long requestId, AdError adError, String comment, long duration) {
        if (Module.ADS_ANALYTICS.isEnabled()) {
            ContentValues args = buildErrorValues(adError, comment);
            // The duration key is merged into the same values, so one "json" event carries both
            // the error and the duration.
            args.putAll(buildDurationValues(duration));
            queueTypedEvent(requestId, "json", args);
        }
    }

    /**
     * Logs error when loading an advertisement from server.
     *
     * @param requestId request id of the advertisement loaded
     * @param adError  error enum representing the error.
     * @param t        exception throwed
     * @param duration duration of the process in milliseconds
     */
    public void logExceptionError(long requestId, AdError adError, Throwable t, long duration) {
        if (Module.ADS_ANALYTICS.isEnabled()) {
            ContentValues args = buildErrorValuesFromThrowable(adError, t);
            args.putAll(buildDurationValues(duration));
            queueTypedEvent(requestId, "json", args);
        }
    }

    /**
     * Logs the type of the advertisement being loaded.
     *
     * @param requestId request id of a given advertisement load
     * @param adType      type of the advertisement loaded
     */
    public void logAdType(long requestId, String adType) {
        if (Module.ADS_ANALYTICS.isEnabled()) {
            ContentValues values = new ContentValues();
            values.put("ad_type", adType);

            queueEvent(requestId, values);
        }
    }

    /**
     * Logs the error while performing an impression of a given advertisement.
     *
     * @param requestId request id of a given advertisement load
     * @param t       the error thrown
     */
    public void logImpressionFailure(long requestId, Throwable t) {
        if (Module.ADS_ANALYTICS.isEnabled()) {
            // A null AdError makes the event record "Unhandled error" as ad_error.
            queueTypedEvent(requestId, "impression", buildErrorValuesFromThrowable(null, t));
        }
    }
    /**
     * Logs a successful impression of a given advertisement.
     *
     * @param requestId request id of a given advertisement load
     */
    public void logImpression(long requestId) {
        if (Module.ADS_ANALYTICS.isEnabled()) {
            queueTypedEvent(requestId, "impression", buildTriggeredValues(true));
        }
    }

    /**
     * Logs the time spent to load the advertisement in the webview.
     *
     * @param requestId request id of a given advertisement load
     * @param duration    duration of the process in milliseconds
     */
    public void logWebviewDuration(long requestId, long duration) {
        if (Module.ADS_ANALYTICS.isEnabled()) {
            queueTypedEvent(requestId, "webview", buildDurationValues(duration));
        }
    }

    /**
     * Logs error when loading the advertisement in the webview.
     *
     * @param requestId request id of a given advertisement load
     */
    public void logWebviewError(long requestId, AdError adError, String errorMsg, long duration) {
        if (Module.ADS_ANALYTICS.isEnabled()) {
            ContentValues values = buildDurationValues(duration);
            // Unlike logError, a null error adds no ad_error key here. A null message is skipped,
            // but an empty one is stored.
            if (adError != null) {
                values.put("ad_error", adError.toString());
            }
            if (errorMsg != null) {
                values.put("error_message", errorMsg);
            }
            queueTypedEvent(requestId, "webview", values);

        }
    }

    /**
     * Logs the request agent used for the advertisement load.
     *
     * @param requestId the request id
     * @param agent the agent of the api
     */
    public void logRequestAgent(long requestId, String agent) {
        if (Module.ADS_ANALYTICS.isEnabled() && !DependencyChecker.isEmpty(agent)) {
            ContentValues values = new ContentValues();
            values.put("request_agent", agent);

            queueEvent(requestId, values);
        }
    }

    /**
     * Logs the error of the given click.
     *
     * @param requestId the request id
     * @param throwable the error thrown
     */
    public void logClickFailure(long requestId, Throwable throwable) {
        if (Module.ADS_ANALYTICS.isEnabled()) {
            queueTypedEvent(requestId, "click", buildErrorValuesFromThrowable(null, throwable));
        }
    }

    /**
     * Logs a successful click on a given advertisement.
     *
     * @param requestId request id of a given advertisement load
     */
    public void logClick(long requestId) {
        if (Module.ADS_ANALYTICS.isEnabled()) {
            queueTypedEvent(requestId, "click", buildTriggeredValues(true));

        }
    }

    /**
     * Base method to build an ad_id log in the designated store.
     *
     * @param requestId request id of a given advertisement load
     */
    public void logAdId(long requestId, String adId) {
        if (Module.ADS_ANALYTICS.isEnabled()) {
            ContentValues values = new ContentValues();
            values.put("ad_id", adId);

            queueEvent(requestId, values);
        }
    }

    /**
     * Logs the error of the given backToApp event.
     *
     * @param requestId the request id
     * @param throwable the error thrown
     */
    public void logBackToAppFailure(long requestId, Throwable throwable) {
        if (Module.ADS_ANALYTICS.isEnabled()) {
            queueTypedEvent(requestId, "back_to_app", buildErrorValuesFromThrowable(null, throwable));
        }
    }

    /**
     * Logs the back to application time
     *
     * @param requestId request id of a given advertisement load
     * @param duration  duration to log
     */
    public void logBackToApp(long requestId, long duration) {
        if (Module.ADS_ANALYTICS.isEnabled()) {
            queueTypedEvent(requestId, "back_to_app", buildDurationValues(duration));
        }
    }

    /**
     * Receives errors from the store that was given this tracker as its notifier.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        CriticalErrorManager.notifyErrorType(TAG, ex, Module.ADS_ANALYTICS);
    }

}
