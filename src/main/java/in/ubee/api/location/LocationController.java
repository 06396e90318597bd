/*
 * Coordinates location gathering inside LocationService. start creates the locate manager, the
 * Wi-Fi scan manager and, when Config.sdkEnabled is set, the indoor tracker, and registers a
 * connectivity receiver on the background thread's handler. Raw scan data arrives through the
 * two-argument onLocationData and goes to the locate manager with the current priority and a
 * one-shot request flag. Resolved locations come back through the three-argument onLocationData
 * and go either to the indoor tracker or straight to a broadcast. Every stop path ends in
 * shutdownIfIdle, which unregisters the receiver, resets RequestTimer and stops the service once
 * no component reports running.
 */
package in.ubee.api.location;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.util.Log;

import in.ubee.api.Config;
import in.ubee.api.Module;
import in.ubee.api.models.AdTargeting;
import in.ubee.api.models.Location;
import in.ubee.api.models.LocationData;
import in.ubee.api.models.LocationSnapshot;
import in.ubee.private_.BackgroundThread;
import in.ubee.private_.CriticalErrorManager;
import in.ubee.private_.DeferredTask;
import in.ubee.private_.StepDetectedListener;
import in.ubee.private_.IndoorLocationManager;
import in.ubee.private_.LocateManager;
import in.ubee.private_.LocationConfig;
import in.ubee.private_.ScanDataListener;
import in.ubee.private_.LocationObserver;
import in.ubee.private_.LocationPriority;
import in.ubee.private_.LogHelper;
import in.ubee.private_.NetworkUtils;
import in.ubee.private_.RequestTimer;
import in.ubee.private_.ScanManager;
import in.ubee.private_.SdkLogger;
import in.ubee.private_.Step;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Ties the locate manager, the Wi-Fi scanner and, when Config.sdkEnabled is set, the smart tracker
 * to the LocationService. The service is stopped once none of them is still running.
 */
public class LocationController implements StepDetectedListener, LocationObserver, ScanDataListener {

    /**
     * Also used as the log tag by ConnectivityReceiver and ShutdownTimer.
     */
    final static String TAG = LogHelper.tagFor(LocationController.class);

    /**
     * Monitor for the synchronized blocks that guard locationRequested.
     */
    private final Object lock;
    /**
     * One-shot flag. requestLocation sets it, the next call to locateManager.requestLocation
     * receives it, and it is then cleared, so a request marks only the next batch of scan data.
     */
    private boolean locationRequested;

    private LocateManager locateManager;
    private ScanManager wifiScanner;
    private IndoorLocationManager smartTracker;
    /**
     * onStepDetected counts up, and the count resets when scan data contains results. isEnabled
     * uses it to hold back scans while fewer than 5 steps have been taken.
     */
    private int stepsSinceScan;
    /**
     * Pending ShutdownTimer, or null when none is pending. isShutdownDue reads its elapsed time.
     */
    private DeferredTask shutdownTimer;
    /**
     * The previously handled location, whose retail id updateLastLocation compares with the next
     * one.
     */
    private AdTargeting lastLocation;

    private final BackgroundThread executor;
    private LocationService service;
    private LocationPriority locationType;

    /**
     * elapsedRealtime of the last scan that isEnabled allowed. It starts at 0, so the first check
     * sees the whole uptime as elapsed.
     */
    private long lastUpdateTime;
    private List locationGoals;

    private BroadcastReceiver connectivityReceiver;

    /**
     * Set from the connectivity state in start and updated by ConnectivityReceiver on the
     * executor's handler.
     */
    boolean internetConnected;

    public LocationController(LocationService service, BackgroundThread executor) {
        this.service = service;
        this.executor = executor;
        lock = new ReentrantLock();
    }

    /**
     * Returns the smallest distance from location to any goal, or Double.MAX_VALUE when the goal
     * list is empty. setLocationGoals must have been called first, because a null list throws here.
     */
    private double nearestGoalDistance(Location location) {
        double shortest = Double.MAX_VALUE;
        for (Location goal : (List<Location>) locationGoals) {
            double distance = location.distanceTo(goal);
            if (distance < shortest) {
                shortest = distance;
            }
        }
        return shortest;
    }

    /**
     * Only in SMART_TRACKING mode does this estimate the time to the nearest goal: the distance
     * divided by the map's speed, times 1000. For example, 50 at speed 1.25 gives 40000. Whatever
     * the mode, the new location is then stored as the previous one.
     */
    private void updateLastLocation(AdTargeting location) {
        if (locationType == LocationPriority.SMART_TRACKING) {
            final long timeToGoal;
            // The retail-id check needs a previous location. The first location, a non-indoor one
            // or a change of retail all give a time of 0.
            if (location.isIndoor() && lastLocation != null && location.getRetailId().equals(lastLocation.getRetailId())) {
                Location locInstance = new Location(location);
                timeToGoal = (long) (nearestGoalDistance(locInstance) / smartTracker.getMapProperties().getSpeed()
                        * 1000d);
            } else {
                timeToGoal = 0;
            }
            final long interval = RequestTimer.getInterval(this.service, locationType);
            final long bestRate = Math.max(interval, timeToGoal);
        }
        lastLocation = location;
    }

    private void handleLocation(AdTargeting location, LocationSnapshot errorMetadata) {
        // lastLocation is updated before the broadcast goes out.
        updateLastLocation(location);
        broadcastLocation(location, errorMetadata);
    }

    private void broadcastLocation(AdTargeting location, LocationSnapshot errorMetadata) {
        LocationIntents.broadcastResult(service, location, errorMetadata);
    }

    // Lifecycle Methods

    public void start(LocationService service) {
        this.internetConnected = NetworkUtils.isConnected(service);
        this.service = service;
        if (Config.sdkEnabled && this.smartTracker == null) {
            this.smartTracker = new IndoorLocationManager(service, this);
        }
        if (this.locateManager == null || !this.locateManager.isStarted()) {
            this.locateManager = new LocateManager(service);
            locateManager.start(this);
        }
        if (this.wifiScanner == null || !wifiScanner.isRunning()) {
            wifiScanner = new ScanManager(service);
            wifiScanner.startWith(this);
        }
        if (connectivityReceiver == null) {
            connectivityReceiver = new ConnectivityReceiver(this);
            // Passing the executor's handler makes onReceive run on the background thread rather
            // than the main thread.
            this.service.registerReceiver(connectivityReceiver, new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION), null, this.executor.getHandler());
        }
    }


    @Override
    public void onLocationData(LocationData data, LocationSnapshot errorMetadata) {
        RequestTimer.onGpsFix(data, errorMetadata);
        if (data.hasScanResults()) {
            stepsSinceScan = 0;
        }
        if (isShutdownDue()) {
            stop();

        } else {
            synchronized (this.lock) {
                locateManager.requestLocation(data, errorMetadata, this.locationType,
                        this.locationRequested);
                this.locationRequested = false;
            }
            if (Config.sdkEnabled) {
                // The indoor tracker also receives every raw scan batch.
                smartTracker.onLocationData(data);
            }
        }
    }

    @Override
    public void onLocationData(AdTargeting location, LocationData data,
            LocationSnapshot errorMetadata) {
        if (location.hasLocation()) {
            SdkLogger.debug("Location Received. [Indoor:" + location.isIndoor() + "] " + "[Outdoor:"
                    + location.isOutdoor() + "] " + "[Known retail:" + location.isKnownRetail() + "]");
        } else {
            SdkLogger.debug("No location available");
        }
        RequestTimer.onLocation(location, errorMetadata);
        // With the tracker enabled, this method does not broadcast. Recording and broadcasting
        // then happen only through deliverLocation.
        if (Config.sdkEnabled) {
            smartTracker.locate(location, errorMetadata);
        } else {
            handleLocation(location, errorMetadata);
        }
    }

    public void deliverLocation(AdTargeting location, LocationSnapshot errorMetadata) {
        handleLocation(location, errorMetadata);
    }

    @Override
    public void onStepDetected(Step step) {
        stepsSinceScan += 1;
    }

    public void setLocationType(LocationPriority type) {
        // The priority also sets the interval used by isEnabled and updateLastLocation.
        this.locationType = type;
        if (Config.sdkEnabled && this.smartTracker != null) {
            smartTracker.setPriority(type);
        }
        if (Config.geofenceDebug) {
            Log.i(TAG, "The current location type is " + locationType);
        }
    }

    public void setLocationGoals(List goals) {
        // The list is kept by reference. With geofence debugging on, a null list throws here.
        this.locationGoals = goals;
        if (Config.geofenceDebug) {
            Log.i(TAG, "There is " + goals.size() + " new location goals");
        }
    }

    /**
     * Marks the next scan batch as requested, then asks the scanner for a scan. The scan is forced
     * when immediate is true or when RequestTimer says a request is due. start must have created
     * wifiScanner first.
     */
    public void requestLocation(boolean immediate) {
        synchronized (this.lock) {
            this.locationRequested = true;
        }

        wifiScanner.requestScan(immediate || RequestTimer.shouldRequestLocation(this.service));
    }

    @Override
    public boolean isEnabled() {
        long sinceLastUpdate = SystemClock.elapsedRealtime() - lastUpdateTime;
        final long interval = RequestTimer.getInterval(this.service, locationType);
        if (locationType == LocationPriority.FINE && sinceLastUpdate > interval) {
            lastUpdateTime = SystemClock.elapsedRealtime();
        } else if (sinceLastUpdate < interval || (stepsSinceScan < 5 && sinceLastUpdate < 60000)) {
            return false;
        } else {
            lastUpdateTime = SystemClock.elapsedRealtime();
        }
        return true;
    }


    /**
     * Cancels any pending shutdown timer, shuts down each running component, then lets
     * shutdownIfIdle decide whether the service can stop. Reached from ShutdownTimer,
     * uncaughtException, ConnectivityReceiver errors and onLocationData once shutdown is due.
     */
    public void stop() {
        if (Config.geofenceDebug) {
            Log.i(TAG, "Stop Command Called");
        }

        if (shutdownTimer != null) {
            cancelShutdownTimer();
        }

        if (wifiScanner != null && wifiScanner.isRunning()) {
            wifiScanner.shutdown();
        }

        if (this.locateManager != null && this.locateManager.isStarted()) {
            this.locateManager.stop();
        }

        if (Config.sdkEnabled && this.smartTracker != null) {
            this.smartTracker.destroy();
        }
        shutdownIfIdle();
    }

    @Override
    public void onStop() {
        shutdownIfIdle();
    }

    @Override
    public void onStopped() {
        shutdownIfIdle();
    }

    /**
     * The service stops only when none of the scanner, the locate manager or, with sdkEnabled, the
     * tracker reports running.
     */
    public void shutdownIfIdle() {

        boolean stillRunning = false;

        if (wifiScanner != null && wifiScanner.isRunning()) {
            stillRunning = true;
        }

        if (this.locateManager != null && this.locateManager.isStarted()) {
            stillRunning = true;
        }

        if (Config.sdkEnabled) {
            if (this.smartTracker != null && this.smartTracker.isStarted()) {
                stillRunning = true;
            }
        }
        if (!stillRunning) {
            if (connectivityReceiver != null) {
                try {
                    // If unregistering throws, the exception is ignored and the field keeps the
                    // receiver.
                    service.unregisterReceiver(connectivityReceiver);
                    connectivityReceiver = null;
                } catch (Exception ex) {
                }
            }
            RequestTimer.reset();
            service.stopSelf();
        }
    }

    //Shutting down the timer.
    public synchronized void cancelShutdownTimer() {
        if (this.shutdownTimer != null) {
            this.shutdownTimer.cancel();
            if (Config.geofenceDebug) {
                Log.i(TAG, "The shutdown timer has stopped");
            }
            this.shutdownTimer = null;
        }
    }

    // Start shutdown timer and executing when time is up.
    public synchronized void startShutdownTimer() {

        if (this.shutdownTimer != null) {
            this.shutdownTimer.cancel();
        }

        if (Config.geofenceDebug) {
            Log.i(TAG, "Shutdown timer started, action in: " + LocationConfig.getInstance(this.service).getShutdownDelay()
                    / 1000 + " seconds");
        }

        this.shutdownTimer = new ShutdownTimer(this);
        executor.postDelayed(this.shutdownTimer, LocationConfig.getInstance(this.service).getShutdownDelay(),
                TimeUnit.MILLISECONDS);
    }

    /**
     * Checked on each scan batch, so a timer that has run its delay stops the controller from that
     * path as well.
     */
    public boolean isShutdownDue() {
        if (this.shutdownTimer == null) {
            return false;
        } else {
            return this.shutdownTimer.getElapsedTime()
                    >= LocationConfig.getInstance(this.service).getShutdownDelay();
        }
    }

    // Error Handling

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        if (Config.geofenceDebug) {
            Log.e(TAG, "Critical Error Detected on " + thread.getName() + ". Stopping LocationService");
        }

        CriticalErrorManager.notifyErrorType(TAG, ex, Module.LOCATION);
        this.stop();

    }

}
