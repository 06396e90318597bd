/*
 * Smooths indoor positions between wifi fixes. updateWithWifi decides for each fix whether to
 * restart the particle filter or feed it, and posts the work through ParticleFilterHandler. The
 * filter's centre comes back through setOffset as a target. A LocationThread then walks position
 * toward that target in capped steps and publishes lastFix with the smoothed coordinates. The
 * package-private fields are shared with that thread, and isReady stays false until start has run.
 */
package in.ubee.private_;

import android.content.Context;
import android.util.Log;

import in.ubee.api.Config;
import in.ubee.api.models.AdTargeting;

import java.util.concurrent.TimeUnit;

public class RealTimeLocationManager implements Thread.UncaughtExceptionHandler {
    private static final String TAG = LogHelper.tagFor(RealTimeLocationManager.class);

    /**
     * A fix older than this counts as stale, and having no fix at all counts as stale too.
     */
    private static final long STALE_TIMEOUT = TimeUnit.MINUTES.toMillis(3);

    /**
     * State fields
     */
    private final ParticleFilterHandler filterHandler;
    private final Point2F position;
    /**
     * The remaining vector from position to the current target; stepPosition consumes it.
     */
    private Vector2 offset;
    private MapProperties map;
    /**
     * Counts consecutive confident fixes on a floor other than position's.
     */
    private int staleCount;
    /**
     * The longest move stepPosition takes per call.
     */
    private double maxOffset;
    private boolean ready;
    private Thread thread;
    private String lastMapId;
    final IndoorLocationManager publisher;
    private LocationPriority priority;
    boolean started;
    boolean stopRequested;
    long lastUpdateTime;
    AdTargeting lastFix;

    public RealTimeLocationManager(Context context, MapProperties properties, IndoorLocationManager publisher) {
        this.map = properties;
        filterHandler = new ParticleFilterHandler(properties, context, this);
        position = new Point2F(0, 0, 0);
        offset = new Vector2(0, 0);
        staleCount = 0;
        started = false;
        ready = false;
        stopRequested = false;
        this.publisher = publisher;
        this.priority = LocationPriority.COARSE;
    }

    /**
     * A confident fix (confidence above 50) on another floor raises the count above zero and so
     * forces a reset. Otherwise the count returns to 0, and a reset happens only on the first fix
     * or a map id change. Example: position on floor 1 and a fix on floor 2 with confidence 80
     * give a count of 1 and true.
     */
    private boolean shouldResetFilter(AdTargeting location) {
        staleCount = location.getConfidence() > 50.0 && position.getFloor() != location.getFloor()
                ? staleCount + 1
                : 0;
        return staleCount > 0
                || lastMapId == null
                || !location.getMapId().equals(lastMapId);
    }

    /**
     * FINE wakes every 100 ms. Any other priority, or null, sleeps 60 s and relies on interrupts.
     */
    final long getUpdateInterval() {
        long interval = 60000L;
        if (priority != null) {
            switch (priority) {
                default:
                    break;
                case FINE:
                    interval = 100L;
                    break;
            }
        }
        return interval;
    }

    final void publishPosition() {
        // The stored fix's coordinates are overwritten, so the publisher gets the smoothed point
        // together with the fix's other data.
        if (lastFix != null) {
            lastFix.setPosition(position.getX(), position.getY(), position.getFloor());
            publisher.applyState(lastFix, map);
        }
    }

    final void stepPosition() {
        Vector2 move = offset.copy();
        double distance = move.length();
        // Example: an offset of length 16 with maxOffset 2 moves 2 units per call and reaches the
        // target after 8 calls, about 5.6 s at the 700 ms step rate.
        if (distance > maxOffset) {
            move.divideInPlace(distance)
                    .scaleInPlace(maxOffset);
        }
        offset = offset.subtract(move);
        position.offsetBy(move);
    }

    final boolean isStale() {
        return System.currentTimeMillis() - lastWifiTime() > STALE_TIMEOUT;
    }

    private long lastWifiTime() {
        return lastFix != null
                ? lastFix.getTimestamp()
                : 0;
    }

    public void start() {
        if (!started) {
            started = true;
            stopRequested = false;
            filterHandler.start();
            thread = new LocationThread(this, "RTIndoorLocation");
            // Exceptions that escape the location thread are forwarded to the publisher through
            // uncaughtException.
            thread.setUncaughtExceptionHandler(this);
            thread.start();
        }
    }

    public void updateWithWifi(AdTargeting location, MapProperties properties) {
        if (Config.geofenceDebug) {
            Log.i(TAG, "Updating RealTimeLocation with wifi");
        }
        // A different properties object, or not being ready, triggers a readiness check. Complete
        // properties enable updates and are posted to the filter; incomplete ones disable them.
        if (map != properties || !isReady()) {
            if (properties.isComplete()) {
                enableUpdates();
                filterHandler.setMap(properties);
            } else {
                disableUpdates();
            }
            map = properties;
        }

        boolean resetFilter = shouldResetFilter(location);
        // Shrinks the reported accuracy by sqrt(3) / 9, about 0.19: an accuracy of 50 becomes
        // about 9.6, which the filter's reset then caps at 15 scaled units.
        double accuracy = location.getAccuracy() * Math.sqrt(3.0) / 9.0;
        // isStale is read before lastFix is replaced, so it measures the gap since the previous
        // fix.
        if (isStale() || resetFilter) {
            position.setX(location.getX());
            position.setY(location.getY());
            position.setFloor(location.getFloor());
            if (isReady()) {
                Point2F point = new Point2F(location.getX(), location.getY(), location.getFloor());
                filterHandler.updateFromLocation(point, accuracy, location.getMapId(), resetFilter);
            }

        } else if (location.getFloor() == position.getFloor()) {
            if (isReady()) {
                filterHandler.updateWithWifi(new Point2F(location.getX(), location.getY(), location.getFloor()));
            } else {
                setOffset(new Point2F(location.getX(), location.getY(), location.getFloor()));
            }
        }

        // A fix on another floor with confidence 50 or less and no reset reaches this point
        // without moving position, yet it still becomes lastFix.
        lastFix = location;
        lastMapId = location.getMapId();
        // Other priorities are interrupted so the new fix is published at once.
        if (thread != null && thread.isAlive() && this.priority != LocationPriority.FINE) {
            thread.interrupt();
        }
    }

    public void moveLocation(Step step) {
        if (isReady()) {
            Vector2 delta = step.toVector();
            filterHandler.moveSystem(map.toMapMotion(delta));
            // toMapMotion built a new vector, so recycling delta does not touch the posted motion.
            delta.recycle();
        }
    }

    public void setPriority(LocationPriority priority) {
        this.priority = priority;
        // The interrupt makes the new interval apply now, not after a sleep that can last 60 s.
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
        }
    }

    public void setOffset(Point2F point) {
        // A filter whose map has not loaded yet has no particles, so no centre to move toward.
        if (point == null) {
            return;
        }
        offset = new Vector2(point.getX() - position.getX(), point.getY() - position.getY());
        // Example with scale 1: a target 40 units away gives maxOffset 5 and 8 steps. One 8 units
        // away gives 1, raised to 2 when the map is complete, so 4 steps.
        maxOffset = offset.length() / 8;
        if (map.isComplete()) {
            maxOffset = Math.max(maxOffset, map.scaleValue(2));
        }
    }

    public void stop() {
        // The flag ends the thread's loop, and the interrupt cuts its sleep short so it exits
        // without waiting.
        stopRequested = true;
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
        }
        filterHandler.stop();
    }

    public boolean isReady() {
        return started && ready && map.isComplete();
    }

    public void enableUpdates() {
        ready = true;
    }

    public void disableUpdates() {
        ready = false;
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        publisher.uncaughtException(thread, ex);
    }
}
