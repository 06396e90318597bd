/*
 * Runs one ad request as a background task and delivers the result or an error to subclass
 * callbacks. doInBackground records a start time and an analytics request id, checks the ad type,
 * logs request details and attaches cached location targeting. It then sends a feed request when a
 * limit is set, or a single-ad request otherwise, and schedules a timeout that cancels the request
 * and reports TIMEOUT. The response listener only goes on when timeoutTimer.cancel() returns true.
 * Every error path ends in postError, which runs onFailure on the main thread unless the task is
 * cancelled; subclasses supply onResponse and onFailure.
 */
package in.ubee.api.ads.core;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import in.ubee.api.Config;
import in.ubee.api.Module;
import in.ubee.api.UbeeRequests;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdType;
import in.ubee.api.communication.Request;
import in.ubee.api.exception.AdvertisementException;
import in.ubee.api.exception.AdvertisementRequestException;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.private_.AdHelper;
import in.ubee.private_.AdNetworkError;
import in.ubee.private_.AdUnauthorizedException;
import in.ubee.private_.AnalyticsTracker;
import in.ubee.private_.BackgroundTask;
import in.ubee.private_.CriticalErrorManager;
import in.ubee.private_.SdkLogger;
import in.ubee.private_.LocationCache;
import in.ubee.private_.LogHelper;
import in.ubee.private_.RequestException;
import in.ubee.private_.ResponseListener;
import in.ubee.private_.TimeoutTimer;

import org.json.JSONObject;

/**
 * Abstract class that loads any type of advertisement.<br>
 * Extend this class to create custom logic that handles user callbacks and
 * flow.
 * 
 */
public abstract class AbstractAdLoader extends BackgroundTask {

    protected static final String LOG_TAG = LogHelper.withPrefix(AbstractAdLoader.class.getSimpleName());

    /**
     * Holds the application context of whatever was passed in, so a loader that outlives an
     * Activity does not keep that Activity.
     */
    private Context appContext;
    private AdRequestParams requestParams;
    long requestStartTime;
    long requestId;
    /**
     * Stays null until doInBackground runs, which is why every logging helper checks it before
     * use.
     */
    AnalyticsTracker eventLogger;
    TimeoutTimer timeoutTimer;

    /**
     * Create an AbstractAdLoader to deliver
     * {@link in.ubee.api.ads.AdType AdType} ads.
     * 
     * @param context
     *            any Android {@link android.content.Context}
     * @param params
     *            an {@link AdRequestParams} containing the request context
     */
    public AbstractAdLoader(Context context, AdRequestParams params) {
        appContext = context.getApplicationContext();
        requestParams = params;
    }

    /**
     * Intentionally empty; cancellation is honoured through the isCancelled checks in
     * doInBackground and postError.
     */
    @Override
    protected void onCancelled() {
    }

    /**
     * Logs the error against requestId with the milliseconds elapsed since requestStartTime, then
     * hands it to postError.
     */
    private void reportError(final AdError error, final String errorMessage) {
        if (eventLogger != null) {
            eventLogger.logError(requestId, error, errorMessage, SystemClock.elapsedRealtime() - requestStartTime);
        }
        postError(error);
    }

    /**
     * Sorts failures by type: AdNetworkError and anything that is not a RequestException are
     * uploaded as critical errors, unauthorized and advertisement-request errors are logged as
     * warnings, and other RequestExceptions are logged only when Config.adsDebug is on. In every
     * case the mapped AdError is posted; nothing is logged to analytics here.
     */
    public void handleError(Throwable throwable) {
        AdError adError = AdHelper.toAdError(throwable);
        if ((throwable instanceof AdNetworkError) || !(throwable instanceof RequestException)) {
            CriticalErrorManager.notifyErrorUpload(LOG_TAG, throwable, Module.ADS, true);
        } else if (throwable instanceof AdUnauthorizedException || throwable instanceof AdvertisementRequestException) {
            SdkLogger.warn(RequestException.getFormattedMessage(throwable));
        } else {
            if (Config.adsDebug) {
                Log.w(LOG_TAG, RequestException.getFormattedMessage(throwable));
            }
        }
        postError(adError);
    }

    final void reportFailure(final Throwable throwable) {
        AdError error = AdHelper.toAdError(throwable);
        if (eventLogger != null) {
            eventLogger.logExceptionError(requestId, error, throwable, SystemClock.elapsedRealtime() - requestStartTime);
        }
        postError(error);
    }

    /**
     * An error response may still carry an AdConfig. Any failure while extracting it is swallowed,
     * apart from a debug log, so it never blocks reporting the original error.
     */
    private void handleErrorConfig(final Throwable throwable) {
        try {
            if (throwable instanceof AdvertisementException) {
                AdConfig adConfig = AdHelper.configFromException((AdvertisementException) throwable);
                if (adConfig != null) {
                    onConfigLoaded(adConfig);
                }
            }
        } catch (Throwable t) {
            if (Config.adsDebug) {
                Log.w(LOG_TAG, "AdConfig could not be loaded." + RequestException.getFormattedMessage(t));
            }
        }
    }

    /**
     * Hook called from the response listener, not posted to the main thread, with the config from
     * either a success or an error response.
     */
    public void onConfigLoaded(AdConfig config) {

    }

    /**
     * Logs the throwable with no AdError, then lets handleError classify it and post it.
     */
    final void reportRequestFailure(final Throwable throwable) {
        if (eventLogger != null) {
            eventLogger.logExceptionError(requestId, null, throwable, SystemClock.elapsedRealtime() - requestStartTime);
        }
        handleError(throwable);
    }

    @Override
    public void doInBackground() {
	try {
	    // elapsedRealtime is monotonic, so the durations logged later are not affected by changes
	    // to the wall clock.
	    requestStartTime = SystemClock.elapsedRealtime();
	    eventLogger = AnalyticsTracker.getInstance(appContext);

	    // This analytics row id becomes the key for every analytics call about this request.
	    requestId = eventLogger.newRequestId();

	    AdType adType = getRequestParams().getAdType();
	    // A missing ad type is reported before any network work. eventLogger is already set here,
	    // so reportError also logs it.
	    if (adType == null) {
		SdkLogger.error("AdRequest has failed. Missing AdType");
		reportError(AdError.REQUEST_INVALID, "Missing AdType");
		return;
	    }

	    eventLogger.logAdType(requestId, adType.getValue());
	    eventLogger.logRequestAgent(requestId, requestParams.getRequestAgent());
	    eventLogger.logConnectionType(requestId);

	    // Replaces any previous targeting on every run with the cached location, which is what
	    // buildJson later sends.
	    requestParams.setTargeting(LocationCache.getCachedLocation(appContext));

	    if (isCancelled()) {
		return;
	    }

	    // Created before the listener is defined because both callbacks and the timeout runnable
	    // use this field.
	    timeoutTimer = new TimeoutTimer();

	    final Request request;
	    ResponseListener<JSONObject> responseListener = new ResponseListener<JSONObject>() {

		@Override
		public void onError(RequestException error) {
		    try {
			// The config is applied even when the failure itself is not reported. The failure is
			// reported only if cancel() returns true, the same condition that guards onSuccess.
			handleErrorConfig(error);
			if (timeoutTimer.cancel()) {
			    reportFailure(error);
			}
		    } catch (Throwable throwable) {
			reportRequestFailure(throwable);
		    }
		}

		@Override
		public void onSuccess(JSONObject response) {
		    try {
			if (timeoutTimer.cancel()) {
			    eventLogger.logDuration(requestId, SystemClock.elapsedRealtime() - requestStartTime);
			    if (response.has("id")) {
				String id = response.getString("id");
				eventLogger.logAdId(requestId, id);
			    }
			    // Applied before onResponse, so the subclass handles the response after any config
			    // has been delivered.
			    handleConfig(response);
			    onResponse(response, requestId);
			}
		    } catch (Throwable throwable) {
			reportRequestFailure(throwable);
		    }
		}
	    };

	    // A request built with a limit, as feed requests are, goes to the feed endpoint. For
	    // example, AdRequestParams(type, req, 10) has no limit and uses requestAd.
	    if (getRequestParams().hasLimit()) {
		request = UbeeRequests.getInstance(appContext).requestAdsFeed(getRequestParams(), responseListener);
	    } else {
		request = UbeeRequests.getInstance(appContext).requestAd(getRequestParams(), responseListener);
	    }
	    
	    // The delay comes from the params: AdRequestParams(type, req, 10) gives 10 seconds. The
	    // runnable cancels and reports TIMEOUT only while the request exists and has not
	    // terminated.
	    timeoutTimer.schedule(new Runnable() {
		@Override
		public void run() {
		    if ((request != null) && !request.isTerminated()) {
			request.cancel();
			reportError(AdError.TIMEOUT, "Timeout timer fired");
		    }
		}
	    }, getRequestParams().getTimeout(), getRequestParams().getTimeUnit());
	} catch (Throwable throwable) {
	    // Any unexpected throwable during setup takes the same failure path as one thrown inside
	    // the listener.
	    reportRequestFailure(throwable);
	}
    }

    protected void handleConfig(JSONObject configJSON) {
        try {
            AdConfig config = AdHelper.configFromJson(configJSON);
            if (config != null) {
                onConfigLoaded(config);
            }
        } catch (Throwable throwable) {
            if (Config.adsDebug) {
                Log.w(LOG_TAG, "AdConfig could not be loaded." + RequestException.getFormattedMessage(throwable));
            }
        }

    }

    /**
     * An InvalidMappingException thrown here is caught by onSuccess and sent through
     * reportRequestFailure.
     */
    protected abstract void onResponse(JSONObject response, long requestId) throws InvalidMappingException;

    /**
     * Called when an error occurred.<br>
     * The parameter {@link AdError error} contain the error information and
     * the associated reason.
     * 
     * @param error
     *            - {@link AdError} information.
     */
    public abstract void onFailure(AdError error);

    public void postError(final AdError error) {
	postToMain(new Runnable() {
	    @Override
	    public void run() {
		// Checked when the runnable runs, not when it is posted, so cancelling in between
		// suppresses onFailure.
		if (!isCancelled()) {
		    onFailure(error);
		}
	    }
	});
    }

    protected AdRequestParams getRequestParams() {
	return requestParams;
    }

    /**
     * Get the application {@link Context}.
     * 
     * @return android {@link Context}
     */
    public Context getContext() {
	return appContext;
    }
}
