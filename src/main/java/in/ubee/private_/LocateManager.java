/*
 * Runs location requests one at a time on its own worker thread and passes results to a single
 * observer. start posts a StartTask and waits for it, so the observer is set before start returns.
 * Requests are queued as RequestTasks, and stop is placed at the front of the queue. The last
 * request, result and location are kept so later requests can be compared and throttled.
 */
package in.ubee.private_;

import android.content.Context;
import android.util.Log;

import in.ubee.api.Config;
import in.ubee.api.models.AdTargeting;
import in.ubee.api.models.LocationData;
import in.ubee.api.models.LocationSnapshot;

public class LocateManager implements LocationObserver, Thread.UncaughtExceptionHandler {

    static final String TAG = LogHelper.tagFor(LocateManager.class);

    final Context context;

    /**
     * Read by RequestTask to spot repeated or changed requests.
     */
    LocationData lastRequest;
    LocationSnapshot lastResult;
    private AdTargeting lastLocation;

    private final BackgroundThread worker;

    LocationObserver listener;

    boolean started;

    public LocateManager(final Context context) {
        this.context = context;
        this.worker = new BackgroundThread("LocateManager", this);
    }

    boolean isSameAsLast(final LocationData current) {
        return current != null && current.equals(lastRequest);
    }

    final void shutdown() {

        worker.stop();
        started = false;

        if (Config.geofenceDebug) {
            Log.i(TAG, "LocateManager has stopped");
        }

        if (listener != null) {
            listener.onStopped();
        }
        listener = null;
    }

    /**
     * The newer of the outdoor and indoor fix times, or 0 before any fix; RequestTimer uses it to
     * judge staleness.
     */
    final long getLastFixTime() {
        if (lastLocation != null) {
            return Math.max(lastLocation.getOutdoorTimestamp(), lastLocation.getIndoorTimestamp());
        } else {
            return 0;
        }
    }

    public void stop() {
        worker.postFront(new StopTask(this));
    }

    public void requestLocation(final LocationData data, final LocationSnapshot resultHandler, final LocationPriority requestType,
        final boolean ignoreTimer) {
        worker.post(new RequestTask(this, requestType, data, ignoreTimer, resultHandler));
    }

	/*
     * LocationObserver
	 */
    @Override
    public void onLocationData(final AdTargeting location, final LocationData request, LocationSnapshot result) {
        // Results that arrive while no observer is set, before start or after shutdown, are
        // dropped and not recorded.
        if (listener != null) {
            this.lastLocation = location;
            lastResult = result;
            lastRequest = request;
            listener.onLocationData(location, request, result);
        }

    }

    @Override
    public void onStopped() {
        // ignore
    }

    public void start(final LocationObserver observer) {
        worker.start(); // make sure that this a started
        worker.postAndWait(new StartTask(this, observer));
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        if (listener != null) {
            listener.uncaughtException(thread, error);
        }
        // The observer hears about the error first, because shutdown clears it.
        shutdown();
    }
}
