/*
 * Ties location fixes to sensor-based dead reckoning. locate is the entry point. It records map
 * properties and the last snapshot, and on the first fix starts the sensor hub, dead reckoner,
 * sensor collector and crowd-sourcing. It then either passes indoor fixes to the dead reckoner or
 * delivers other fixes directly. Detected steps move the dead-reckoned position and are forwarded
 * to the listener and crowd-sourcing. stop tears the components down, and destroy also blocks any
 * further locate.
 */
package in.ubee.private_;

import android.content.Context;
import android.util.Log;

import in.ubee.api.Config;
import in.ubee.api.location.LocationController;
import in.ubee.api.models.AdTargeting;
import in.ubee.api.models.LocationData;
import in.ubee.api.models.LocationSnapshot;
import in.ubee.api.models.PositioningSource;

/**
 * Tracks and adjusts location information based on device sensors.
 */
public class IndoorLocationManager implements StepDetectedListener, Thread.UncaughtExceptionHandler {

    private final LocationController locationListener;
    private final RealTimeLocationManager deadReckoner;
    private final SensorCollector sensorCollector;
    private final CrowdSourcingManager crowdSourcing;
    private final SensorHub sensorHub;
    private static final String TAG = LogHelper.tagFor(IndoorLocationManager.class);

    private boolean started;
    private LocationSnapshot lastResult;
    private MapProperties mapProperties;
    private AdTargeting lastLocation;
    private boolean destroyed;

    /**
     * Order matters: mapProperties must exist before deadReckoner receives it, and sensorHub before
     * sensorCollector does.
     */
    public IndoorLocationManager(Context context, LocationController locationListener) {
        this.locationListener = locationListener;
        this.mapProperties = new MapProperties(context);
        this.deadReckoner = new RealTimeLocationManager(context, mapProperties, this);

        this.sensorHub = new SensorHub(this, context);
        this.sensorCollector = new SensorCollector(context, sensorHub, this);
        this.crowdSourcing = new CrowdSourcingManager(context, this);
        started = false;
        destroyed = false;
    }

    /**
     * Starts tracking movements and calibrating sensors.
     */
    private void startTracking(AdTargeting location) {
        // started is set before the components start, so later locate calls skip this sequence.
        this.started = true;

        sensorHub.setInitialLocation(location);
        sensorHub.setListener(this);
        deadReckoner.start();
        sensorCollector.start();
        crowdSourcing.start();
    }

    /**
     * Stops all location tracking.
     */
    public void stop() {
        if (Config.geofenceDebug)
            Log.i(TAG, "IndoorLocationManager is stopping...");

        // All components are asked to stop first. stopIfIdle then checks whether any of them still
        // reports running.
        sensorCollector.stop();
        sensorHub.removeListener(this);
        sensorHub.stop();
        crowdSourcing.stop();
        deadReckoner.stop();

        stopIfIdle();
    }

    public void onLocationData(LocationData data) {
        crowdSourcing.onLocationData(data);
    }

    public void applyState(AdTargeting location, MapProperties mapProperties) {
        location.setCsLevel(mapProperties.hasCsLevel());
        // Heading is added only while the dead reckoner is ready. It is the hub heading minus the
        // map rotation, wrapped into [-π, π] by IEEEremainder. A heading of 3.5 with rotation 0.2
        // gives 3.3 - 2π ≈ -2.98.
        if (isIndoorActive()) {
            double rotationOffset = mapProperties.getRotation();

            location.setHeading((float) Math.IEEEremainder(sensorHub.getHeading() - rotationOffset, Math.PI * 2));
            PositioningSource ps = new PositioningSource(PositioningSource.SourceType.DEAD_RECKONING);
            ps.setEnabled(true);
            lastResult.addSource(ps);
        }

        if (locationListener != null) {
            locationListener.deliverLocation(location, lastResult);
        }
    }

    @Override
    public void onStepDetected(Step step) {
        if (Config.geofenceDebug)
            Log.d(TAG, "Step detected");

        // The dead reckoner moves first, so the listener and crowd-sourcing see the step after the
        // position has been updated.
        deadReckoner.moveLocation(step);

        if (locationListener != null)
            locationListener.onStepDetected(step);

        crowdSourcing.onStepDetected(step);
    }

    public void setPriority(LocationPriority priority) {
        deadReckoner.setPriority(priority);
    }

    public boolean updateLocation(AdTargeting location) {
        deadReckoner.updateWithWifi(location, mapProperties);
        // Returns whether tracking has started, not whether the Wi-Fi update took effect.
        return started;
    }

    /**
     * Triggered when a location fix is available and starts tracking movements.
     */
    public boolean locate(AdTargeting location, LocationSnapshot result) {
        // Once destroy has run, every locate returns false, so tracking cannot be restarted.
        if (destroyed) {
            return false;
        }

        mapProperties.onLocation(location);
        lastResult = result;
        lastLocation = location;

        // Tracking starts before the fix is used, so the sensor hub gets this fix as its initial
        // location.
        if (!isStarted())
            startTracking(location);

        // A fix with indoor data feeds the dead reckoner. A fix without it is delivered here only
        // while dead reckoning is not ready; otherwise it is not delivered at all.
        if (location.hasIndoorData())
            updateLocation(location);
        else if (!isIndoorActive())
            deliver(location);

        crowdSourcing.onLocationResult(location, mapProperties.hasCsLevelFull());
        return true;
    }

    public void destroy() {
        stop();
        destroyed = true;
    }

    public void deliver(AdTargeting location) {
        location.setCsLevel(mapProperties.hasCsLevel());

        if (locationListener != null)
            locationListener.deliverLocation(location, lastResult);
    }

    public boolean isIndoorActive() {
        return deadReckoner.isReady();
    }

    public boolean isStarted() {
        return started;
    }

    public MapProperties getMapProperties() {
        return mapProperties;
    }

    /**
     * Marks tracking as stopped and notifies the listener once no component is running.
     */
    public void stopIfIdle() {
        // The flag collects whether any component is still running. Only when none is running is
        // started cleared and the listener asked to shut down.
        boolean stop = false;
        stop |= sensorHub.isRunning();
        stop |= deadReckoner.isStarted();
        stop |= crowdSourcing.isRunning();

        if (!stop) {
            started = false;
            if (locationListener != null)
                locationListener.shutdownIfIdle();
        }
    }

    public void redeliverLast() {
        deliver(lastLocation);
    }

    /**
     * Passes uncaught exceptions on to the location listener.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        locationListener.uncaughtException(thread, ex);
    }

}
