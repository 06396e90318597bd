/*
 * Switches between passive and active location listening to gather crowdsourced data near retail
 * places. It normally stays registered as PASSIVE with the LocationDispatcher. A retail fix, once
 * the active interval has passed since the last active period, makes it ACTIVE, holds a partial
 * wake lock where allowed and schedules a PassiveSwitchTask for the wake-lock timeout. It returns
 * to PASSIVE after three non-retail fixes in a row, or when a fix arrives after that timeout. The
 * start of the last active period is kept in SharedPreferences, so the interval carries across
 * process restarts.
 */
package in.ubee.private_;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import in.ubee.api.Config;
import in.ubee.api.location.LocationProvider;
import in.ubee.api.models.AdTargeting;
import in.ubee.api.models.LocationSnapshot;

import java.util.concurrent.TimeUnit;

public final class CrowdSourcingListener implements LocationProvider {

  static final String TAG = LogHelper.tagFor(CrowdSourcingListener.class);

  private static CrowdSourcingListener instance;

  /**
   * Read by PassiveSwitchTask, which skips the switch when the listener has already gone passive.
   */
  boolean active;
  final Context context;
  private PowerManager.WakeLock wakeLock;
  private final Handler handler;
  private final PowerManager powerManager;
  private final boolean hasWakeLockPermission;
  private final boolean hasGyroscope;

  private AdTargeting lastLocation;
  /**
   * Number of non-retail fixes since the last retail fix; each retail fix resets it to 0.
   */
  private int passiveCount;

  private CrowdSourcingListener(final Context context) {
    this.context = context;
    this.handler = new Handler(context.getMainLooper());
    this.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    this.hasWakeLockPermission = DependencyChecker.hasPermission(context, Manifest.permission.WAKE_LOCK);
    this.hasGyroscope = DependencyChecker.hasSensor(context, Sensor.TYPE_GYROSCOPE);
  }

  /**
   * Only the context passed on the first call is kept; contexts passed later are ignored.
   */
  public static synchronized CrowdSourcingListener getInstance(final Context context) {
    if(instance == null) {
      instance = new CrowdSourcingListener(context);
    }

    return instance;
  }

  private static void saveTimestamp(final Context context, long timestamp) {
    final SharedPreferences prefs = getPrefs(context);
    final SharedPreferences.Editor editor = prefs.edit();

    // Stores when the last active period began; apply writes in the background.
    editor.putLong("timestamp", timestamp).apply();
  }

  private static long loadTimestamp(final Context context) {
    final SharedPreferences prefs = getPrefs(context);

    // Returns 0 when nothing was saved, so the elapsed time becomes the full epoch time, far past
    // any normal interval.
    return prefs.getLong("timestamp", 0L);
  }

  private static SharedPreferences getPrefs(final Context context) {
    return context.getSharedPreferences("in.ubee.api.location.CSLocationListener", Context.MODE_PRIVATE);
  }

  private void switchToActive() {
    this.active = true;

    this.acquireWakeLock();
    LocationDispatcher.getInstance(context).addListener(this, ListenerMode.ACTIVE);
  }

  final void switchToPassive() {
    this.active = false;

    this.releaseWakeLock();
    LocationDispatcher.getInstance(context).addListener(this, ListenerMode.PASSIVE);
  }

  /**
   * A wake lock is used only when the device has a gyroscope and the app holds the WAKE_LOCK
   * permission; otherwise active mode runs without one.
   */
  private boolean canUseWakeLock() {
    return this.hasGyroscope && this.hasWakeLockPermission;
  }

  private void releaseWakeLock() {
    if (this.wakeLock != null && this.wakeLock.isHeld()) {
      try {
        this.wakeLock.release();
      } catch (final Throwable t) {
        if(Config.geofenceDebug) {
          Log.e(CrowdSourcingListener.TAG, "Error while releasing WakeLock", t);
        }
      }
    }
  }

  private void acquireWakeLock() {
    if (this.canUseWakeLock()) {
      // Frees any lock left from an earlier active period before the reference is replaced.
      this.releaseWakeLock();
      long timeout = LocationConfig.getInstance(context).getWakeLockTimeoutMs();

      this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, CrowdSourcingListener.TAG);
      // Because the lock is not reference-counted, one release frees it. The timeout frees it on
      // its own if no switch to passive happens first.
      this.wakeLock.setReferenceCounted(false);
      try {
        this.wakeLock.acquire(timeout);
      } catch (final Throwable t) {
        if (Config.geofenceDebug) {
          Log.e(TAG, "Error while acquiring WakeLock", t);
        }
      }
    }
  }

  /**
   * Compares the time since the stored start with the active interval; for example, with a
   * 60-minute interval and a start 90 minutes ago, 90 > 60 gives true.
   */
  private boolean isActiveIntervalElapsed() {
    long now = System.currentTimeMillis();
    long lastActiveTime = CrowdSourcingListener.loadTimestamp(this.context);

    long diff = now - lastActiveTime;
    return diff > LocationConfig.getInstance(context).getActiveIntervalMs();
  }

  /**
   * Uses the same elapsed time, checked against the wake-lock timeout: it tells whether the
   * current active period has run its full length.
   */
  private boolean isSamplingIntervalElapsed() {
    long now = System.currentTimeMillis();
    long lastActiveTime = CrowdSourcingListener.loadTimestamp(this.context);

    long diff = now - lastActiveTime;
    return diff > LocationConfig.getInstance(context).getWakeLockTimeoutMs();
  }

  public void requestPassiveUpdates() {
    // Does nothing while the SDK is disabled in Config.
    if(Config.sdkEnabled) {
      LocationDispatcher.getInstance(this.context).addListener(this, ListenerMode.PASSIVE);
    }
  }

  @Override
  public void onLocationData(final AdTargeting location, LocationSnapshot snapshot) {
    // testing
    if(Config.testMode) {
      // In test mode the has-location flag is set from whether a Location object is present.
      location.setHasLocation(location.getLocation() != null);
    }
    this.lastLocation = location;

    if(lastLocation.isRetail()) {
      passiveCount = 0;
    } else {
      passiveCount++;
    }

    // Going active happens only from passive, on a retail fix, and at most once per active
    // interval counted from the saved timestamp.
    if (!this.active && lastLocation.isRetail() && this.isActiveIntervalElapsed()) {
      long timeout = LocationConfig.getInstance(context).getWakeLockTimeoutMs();

      if(Config.geofenceDebug) {
        Log.d(TAG, "CrowdSourcingListener is switching to ActiveState for " + TimeUnit.MILLISECONDS.toMinutes(timeout)
            + " min");
      }

      this.switchToActive();
      // Timed fallback to passive; the task does nothing if the listener is already passive when
      // it runs.
      this.handler.postDelayed(new PassiveSwitchTask(this), timeout);
      // Saving the start now makes both interval checks measure from this activation.
      CrowdSourcingListener.saveTimestamp(this.context, System.currentTimeMillis());
      this.lastLocation = location;

    } else if (this.active && !lastLocation.isRetail() && passiveCount >= 3) {

      // Reached while active once three or more non-retail fixes follow the last retail one; for
      // example, retail followed by three non-retail fixes makes passiveCount 3.
      if(Config.geofenceDebug) {
        Log.d(TAG, "CrowdSourcingListener is switching to PassiveState, the retail does not need crowdsourcing");
      }
      this.switchToPassive();

    } else if (this.active && this.isSamplingIntervalElapsed()) {

      // Reached when a fix arrives while still active after the wake-lock timeout has passed since
      // activation.
      if(Config.geofenceDebug) {
        Log.d(TAG, "CrowdSourcingListener is switching to PassiveState after receiving location. The user crowdsourcing limit was reached");
      }
      this.switchToPassive();
    }
  }

  @Override
  public LocationPriority getProviderType() {
    return LocationPriority.CROWD_SOURCING;
  }

  @Override
  public Bundle getExtras() {
    return null;
  }
}
