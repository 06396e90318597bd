package in.ubee.api.ads;

import android.os.SystemClock;

import in.ubee.private_.DeferredTask;
import in.ubee.private_.DisplayMetricsProvider;
import in.ubee.private_.SdkLogger;
import in.ubee.private_.ThreadDispatcher;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Action executor designed to handle the pause/resume of
 * a time interval set to execute something.
 * <p/>
 * This utility class is mainly designed to aid to be used by
 * {@link AdView} for handling its auto-refresh routines.
 */

class AdRefresher {

  //region :: Attributes

  /**
   * A runnable instance attached to this {@link AdRefresher} start, resume or pause
   */
  DeferredTask task;
  /**
   * A reference to a {@link AdView} to be refreshed
   */
  WeakReference<AdView> viewRef;
  /**
   * A flag boolean member that indicates if this {@link AdRefresher} routine is running
   */
  AtomicBoolean refreshing = new AtomicBoolean(false);
  /**
   * The timestamp this {@link AdRefresher}'s scheduled action was started to run
   */
  private long scheduledAt;
  /**
   * The interval which this {@link AdRefresher}'s scheduled action should be run
   */
  private long intervalMillis;

  //endregion

  //region :: Set up methods

  /**
   * A simple constructor.
   * <p/>
   * Taking {@link AdView} auto-refresh interval value as defined by {@link AdView#getAutoRefreshIntervalInMillis()} method.
   * <p/>
   * Create a {@link AdRefresher} using the {@link AdView} as base for refreshing it.
   *
   * @param adView - AdView which will have its auto-refresh routine based on this {@link AdRefresher}.
   */
  public AdRefresher(AdView adView) {
    // When the refresher is built inside AdView init, this is the default interval, because XML
    // attributes are applied afterwards; startDefault() reads the interval again.
    this.intervalMillis = adView.getAutoRefreshIntervalInMillis();
    // A weak reference, so a pending task does not keep the view alive; every use checks for null.
    this.viewRef = new WeakReference<AdView>(adView);
  }

  /**
   * Schedule an action to be called after a specified {@code delayMillis} time.
   * <p/>
   * After successfully scheduled the time this method was called is recorded.
   *
   * @return {@code true} if the the task scheduling operation was successful,
   * <br/>{@code false} if the {@link AdView} can't be refreshed
   * or is refreshing already.
   */
  private boolean scheduleRefresh(long delayMillis) {
    AdView adView = viewRef.get();

    if (!canAutoRefresh(adView)) {
      return false;
    }
    // Already scheduled
    if (!refreshing.compareAndSet(false, true)) {
      return false;
    }

    // Action executed when the delay is over: reloads the ad if the view can still show it
    task = new DeferredTask() {
      @Override
      public void execute() {
        // Cleared before loadAd(), so the pause() inside loadAd() is a no-op and the load can
        // schedule the next refresh, whose task pause() must still find.
        refreshing.set(false);
        task = null;

        AdView view = viewRef.get();
        // A view whose last load failed is reloaded even when hidden or detached, as long as the
        // screen is active.
        if (isVisibleForRefresh(view)) {
          view.loadAd(view.mAdRequest);
        } else {
          SdkLogger.info("AdView refresh was canceled. AdView is not visible.");
        }
      }
    };

    // Schedule action to be executed in a predetermined delay
    ThreadDispatcher.postMainDelayed(task, delayMillis, TimeUnit.MILLISECONDS);
    // Recorded after posting; pause() subtracts the time since then from the interval.
    scheduledAt = SystemClock.elapsedRealtime();
    return true;
  }

  //endregion

  //region :: Control methods

  /**
   * Purge previously scheduled action from execution
   *
   * @return {@code true} if an action was previously scheduled
   * and have been successfully removed
   * <p/>
   * {@code false} if no one was scheduled before the call to
   * this method
   */
  private boolean cancel() {
    // The flag, not the task field, decides whether anything was pending, so a second cancel
    // returns false.
    if (refreshing.compareAndSet(true, false)) {
      if (task != null) {
        task.cancel();
        task = null;
      }
      return true;
    }
    return false;
  }

  /**
   * Schedules a refresh after the {@link AdView}'s auto refresh interval.
   *
   * @return {@code false} if the {@link AdView} is gone or the refresh couldn't be scheduled
   */
  public boolean startDefault() {
    AdView view = viewRef.get();
    if(view == null) {
      return false;
    }
    return startWithDelay(view.getAutoRefreshIntervalInMillis());
  }

  /**
   * Schedules a refresh after the given delay.
   * <p/>
   * If it was scheduled, the delay becomes the interval used by {@link #resume()}.
   *
   * @return {@code true} if refresher can be successfully started.
   * <br/>{@code false} if refresher can't be started or is already running
   */
  public boolean startWithDelay(long delayMillis) {
    boolean started = scheduleRefresh(delayMillis);
    if (started) {
      // Only a scheduled delay replaces the interval, so resume() after a throttled load uses the
      // remaining throttle time.
      intervalMillis = delayMillis;
      SdkLogger.info("AdView refresh was started. Will refresh in " + intervalMillis + "ms.");
    }
    return started;
  }

  /**
   * Schedules a refresh after the remaining interval.
   *
   * @return {@code true} if refresher can be successfully resumed.
   * <br/>{@code false} if refresher can't be resumed or is already running
   */
  public boolean resume() {
    boolean resumed = scheduleRefresh(intervalMillis);
    if (resumed) {
      SdkLogger.info("AdView refresh was resumed. Will refresh in " + intervalMillis + "ms.");
    }
    return resumed;
  }

  /**
   * Suspends the scheduled command execution. Subsequent calls are ignored.
   * <p/>
   * The time left until the refresh is kept to be used by {@link #resume()}.
   *
   * @see #cancel()
   */
  public boolean pause() {
    boolean cancelled = cancel();
    if (cancelled) {
      long now = SystemClock.elapsedRealtime();
      long elapsed = now - scheduledAt;
      // For example, a 30000 ms interval paused 12000 ms after scheduling resumes with 18000 ms.
      // Pausing after the interval has passed gives 0, which means an immediate refresh on resume.
      intervalMillis = Math.max(0, intervalMillis - elapsed);
      SdkLogger.info("AdView refresh was paused " + intervalMillis + "ms before refreshing.");
    }
    return cancelled;
  }

  //endregion


  //region :: Helper Methods

  /**
   * Checks if a {@link AdView} object can be refreshed based on
   * its properties.
   *
   * @param adView
   * @return {@code true} if the {@link AdView} object can be refreshed
   * <p/>
   * {@code false} if the {@link AdView} object can't be refreshed
   */
  private static boolean canAutoRefresh(AdView adView) {
    // UNLOADED, LOADING and DESTROYED views are never scheduled for a refresh.
    return adView != null
      && adView.isShown()
      && adView.isAttachedToTheWindow()
      && adView.isAutoRefreshEnabled()
      && DisplayMetricsProvider.isScreenActive(adView.getContext())
      && (adView.mLoadState == LoadState.LOADED || adView.mLoadState == LoadState.ON_AD_ERROR);
  }

  /**
   * Checks if the {@link AdView} may be reloaded when the scheduled refresh runs:
   * the screen must be active and the view must be shown and attached,
   * unless its last load ended in an error.
   *
   * @return {@code true} if the current state matches the requirements
   */
  static boolean isVisibleForRefresh(AdView view) {
    return view != null
      && DisplayMetricsProvider.isScreenActive(view.getContext())
      && ((view.isShown() && view.isAttachedToTheWindow()) || view.mLoadState == LoadState.ON_AD_ERROR);
  }

  //endregion
}
