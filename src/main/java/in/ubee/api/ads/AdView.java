package in.ubee.api.ads;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import in.ubee.android.R;
import in.ubee.api.BuildType;
import in.ubee.api.Config;
import in.ubee.api.Module;
import in.ubee.api.Ubee;
import in.ubee.api.UbeeOptions;
import in.ubee.api.ads.core.AdClickTarget;
import in.ubee.api.ads.core.AdContentView;
import in.ubee.api.ads.core.AdRequestParams;
import in.ubee.api.ads.core.InterstitialAdHolder;
import in.ubee.api.exception.AdvertisementRequestException;
import in.ubee.api.models.Ad;
import in.ubee.api.models.BaseAd;
import in.ubee.private_.AdRequestValidator;
import in.ubee.private_.AdVisualizer;
import in.ubee.private_.BaseAdHandler;
import in.ubee.private_.DependencyChecker;
import in.ubee.private_.DisplayMetricsProvider;
import in.ubee.private_.LogHelper;
import in.ubee.private_.RequestException;
import in.ubee.private_.SdkLogger;
import in.ubee.private_.ThreadDispatcher;

import java.util.concurrent.TimeUnit;

/**
 * <p>
 * An {@link AdView} represents an in-content advertisement placement.
 * You can directly add an instance to your Activity's view hierarchy.
 * </p>
 * <p>
 * See the {@link #loadAd(AdRequest)} method for details about how to load an {@link AdView}.
 * </p>
 * <p>
 * To receive notification of events related to the {@link AdView}, use {@link #setAdListener(AdViewListener)}.
 * </p>
 * <p>
 * {@link #onResume()}, {@link #onPause()} and {@link #onDestroy()} methods must be called from the
 * {@link android.app.Activity} hosting this {@link AdView} lifecycle callbacks (following the same from:
 * {@link android.app.Activity#onResume()}, {@link android.app.Activity#onPause()} and
 * {@link android.app.Activity#onDestroy()} respectively)
 * since the SDK needs to know when the {@link AdView} is active/visible.
 * </p>
 */

public class AdView extends AdContentView {

  public static final String TAG = LogHelper.withPrefix("AdView");

  /**
   * Interval value for disabled {@link AdView} auto refresh.
   */
  public static final int AUTO_REFRESH_DISABLED = 0;
  /**
   * Minimum allowed {@link AdView} auto refresh interval in seconds.
   * 30 seconds on production builds and 4 otherwise.
   */
  public static final int AUTO_REFRESH_INTERVAL_MIN = Config.buildType == BuildType.PRODUCTION ? 30 : 4;
  /**
   * Maximum allowed {@link AdView} auto refresh interval.
   * <p>
   * 120 seconds, aka 2 minutes
   * </p>
   */
  public static final int AUTO_REFRESH_INTERVAL_MAX = 120;
  /**
   * Default {@link AdView} auto refresh interval.
   * <p>
   * Same as {@link #AUTO_REFRESH_INTERVAL_MIN}.
   * </p>
   */
  public static final int AUTO_REFRESH_INTERVAL_DEFAULT = AUTO_REFRESH_INTERVAL_MIN;
  /**
   * The minimum {@link AdView} auto refresh interval in milliseconds
   */
  static final long AUTO_REFRESH_INTERVAL_MIN_IN_MILLIS = AUTO_REFRESH_INTERVAL_MIN * 1000;
  /**
   * Minimum load timeout in seconds.
   */
  public static final int TIMEOUT_MIN = 5;
  /**
   * Default value for loading an ad when the {@link AdView} is attached to the window.
   */
  protected static final boolean LOAD_ON_ATTACH_DEFAULT_VALUE = false;
  /**
   *  Timeout interval for ad load/request
   */
  private static final int TIMEOUT = 7;

  /** Defines the last {@link AdRequest} applied */
  AdRequest mAdRequest;
  /** Defines current {@link AdView} request and Ad load state */
  LoadState mLoadState;
  /** Defines the {@link AdRefresher} for this {@link AdView} requests */
  AdRefresher mAdRefresher;

  /** Defines the {@link AdViewListener} instance callback */
  private AdViewListener mAdViewListener;
  /** Defines custom implementation for {@link View.OnClickListener} set by the developer */
  private OnClickListener mOnClickListener;
  /** Defines the auto refresh interval value */
  private int mAutoRefreshInterval;
  /** Defines if this {@link AdView} is visible for the user */
  private boolean mVisible;
  /** Defines if this {@link AdView} instance should load an ad when being attached to the window */
  private boolean mLoadOnAttach;
  /** Defines ad load/request start timestamp */
  private long mRequestStartedTimestamp;
  /** Defines ad load/request timestamp */
  long mRequestCompletedTimestamp;
  /** Registers the visualization of the loaded ad */
  private AdVisualizer mAdVisualizationManager;
  /** Broadcast receiver that pauses/resumes this {@link AdView} auto refresh on screen state changes */
  private BroadcastReceiver mScreenStateReceiver;

  //region :: Set up methods

  public AdView(final Context context) {
    super(context);
    init(context, null);
  }

  public AdView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public AdView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  @SuppressLint("NewApi")
  public AdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context, attrs);
  }

  /**
   * Sets up default configuration values and the auto refresher
   * <p>
   * Sets up configuration values based on values defined on Android XML file
   * </p>
   * @param context the application context
   * @param attrs {@link AttributeSet} defined on Android XML file
   */
  private void init(Context context, AttributeSet attrs) {
    // In the layout editor preview no SDK setup is done, so mAdRefresher and the other fields stay
    // unset and the lifecycle callbacks below return early on isInEditMode().
    if (isInEditMode()) return;
    mLoadOnAttach = LOAD_ON_ATTACH_DEFAULT_VALUE;
    // The interval must be set before the refresher is built, because the AdRefresher constructor
    // reads getAutoRefreshIntervalInMillis() (30 s gives 30000 ms on production builds).
    mAutoRefreshInterval = AUTO_REFRESH_INTERVAL_DEFAULT;
    // The refresher must exist before the XML attributes are applied, because
    // setAutoRefreshInterval() calls mAdRefresher.pause() for values of zero or less.
    mAdRefresher = new AdRefresher(this);
    Ubee.init(context, UbeeOptions.getInstance(context));

    // set default/initial state
    mLoadState = LoadState.UNLOADED;

    if (attrs != null) {
      TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.ubAdView);
      setLoadOnAttach(styledAttrs.getBoolean(R.styleable.ubAdView_ubLoadOnAttach, LOAD_ON_ATTACH_DEFAULT_VALUE));
      // The XML value goes through the same clamping as the setter, so 10 becomes 30 on production
      // builds, 300 becomes 120, and 0 disables auto refresh.
      setAutoRefreshInterval(styledAttrs.getInteger(R.styleable.ubAdView_ubAutoRefreshInterval, AUTO_REFRESH_INTERVAL_DEFAULT));
      styledAttrs.recycle();
    }

    // Seeds the visibility flag so onVisibilityChanged() only reacts to real shown/hidden
    // transitions.
    mVisible = getVisibility() == VISIBLE;
  }

  //endregion

  //region :: Android communication methods

  /**
   * If the Activity that has this {@link AdView} is destroyed this method must be called.
   * <p>
   * Handles {@link AdView} destruction by pausing the auto refresh, disabling it,
   * unregistering the broadcast receiver and hiding the view.
   * </p>
   */
  public void onDestroy() {
    if (DependencyChecker.isSdkSupported()) {
      SdkLogger.debug("AdView onDestroy method");
      if (Config.adsDebug) Log.i(TAG, "AdView onDestroy called");
      // Set first so that any later loadAd() call is rejected with REQUEST_INVALID and the state
      // is not overwritten.
      mLoadState = LoadState.DESTROYED;
      // Cancels a pending refresh while its remaining time is still tracked; the pause inside
      // setAutoRefreshDisabled() and the one triggered by GONE are then no-ops.
      mAdRefresher.pause();
      setAutoRefreshDisabled();
      unregisterScreenStateBroadcastReceiver();
      setVisibility(GONE);
    }
  }

  /**
   * Method to be called when the Activity which hosts this {@link AdView} is executing
   * the <code>onResume()</code> lifecycle.
   * <p/>
   * This routine resumes the command execution for the background auto-refresh (if any).
   *
   * @see #onPause()
   * @see AdRefresher#resume()
   */
  public void onResume() {
    if (DependencyChecker.isSdkSupported()) {
      SdkLogger.debug("AdView onResume method");
      // Only counted when an ad is loaded and the view is attached, shown and on an active screen.
      registerVisualization();
      // Schedules nothing unless the view is shown, attached, has auto refresh enabled, has an
      // active screen and is LOADED or ON_AD_ERROR.
      mAdRefresher.resume();
    }
  }

  /**
   * Method to be called when the Activity which hosts this {@link AdView} is executing
   * the <code>onPause()</code> lifecycle.
   * <p/>
   * This routine pauses the background auto-refresh (if any).
   *
   * @see #onResume()
   * @see AdRefresher#pause()
   */
  public void onPause() {
    if (DependencyChecker.isSdkSupported()) {
      SdkLogger.debug("AdView onPause method");
      mAdRefresher.pause();
    }
  }

  /**
   * The {@link AdView} lifecycle callback to register the screen state broadcast receiver.
   * <p>
   * Also resumes the auto refresh paused on detach, and loads an ad if this {@link AdView} is set
   * to load on attach and wasn't loaded yet.
   * </p>
   */
  @Override
  protected final void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (isInEditMode()) return;
    if (DependencyChecker.isSdkSupported()) {
      if (Config.adsDebug) Log.i(TAG, "AdView was attached to the window");
      registerVisualization();
      registerScreenStateBroadcastReceiver();
      mAdRefresher.resume();
    }
    // This check sits outside the SDK support check; on unsupported SDKs loadAd() reports
    // INVALID_SDK_VERSION itself. The state is read at attach time, so repeated attaches may post
    // several loads, and the later ones find LOADING and return.
    if (mLoadState == LoadState.UNLOADED && mLoadOnAttach) {
      this.postDelayed(
        new Runnable() {
          @Override
          public void run() {
            loadAd(AdRequest.defaultRequest(getContext()));
          }
        }, 50);
    }
  }

  /**
   * The {@link AdView} lifecycle callback to unregister the screen state broadcast receiver.
   * <p>
   * Also pauses the auto refresh.
   * </p>
   */
  @Override
  protected final void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (DependencyChecker.isSdkSupported()) {
      if (Config.adsDebug) Log.i(TAG, "AdView was detached from the window");
      unregisterScreenStateBroadcastReceiver();
      mAdRefresher.pause();
    }
  }

  /**
   * When the {@link AdView} visibility changes (showing/hiding) this method will be invoked.
   * <p>
   * Here the {@link AdView}'s {@link AdRefresher} will be paused or resumed depending
   * on the new {@link View} visibility state.
   * </p>
   */
  @Override
  protected final void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    if (isInEditMode()) return;
    if (!DependencyChecker.isSdkSupported()) return;
    // INVISIBLE and GONE both count as hidden, and only transitions are acted on, so repeated
    // reports of the same state do nothing.
    if (!mVisible && visibility == VISIBLE) {
      if (Config.adsDebug) Log.i(TAG, "AdView is now visible");
      mVisible = true;
      registerVisualization();
      mAdRefresher.resume();
    } else if (mVisible && visibility != VISIBLE) {
      if (Config.adsDebug) Log.i(TAG, "AdView is now hidden");
      mVisible = false;
      mAdRefresher.pause();
    }
  }

  /**
   * Method called to process click over an advertisement.
   * <p>
   * This method process the click from the ad passing an action to the
   * {@link in.ubee.api.ads.AdActivity} to route the click action
   * </p>
   * @param ad {@link BaseAd} clicked
   * @param adClickTarget {@link AdClickTarget} which is redirected to when the click is performed
   */
  @Override
  protected void onAdClick(BaseAd ad, AdClickTarget adClickTarget) {
    // Clicks are ignored until an ad has been readied, because the visualizer is only created in
    // onAdReadyToBeShown().
    if (mAdVisualizationManager == null) {
      return;
    }
    if (mOnClickListener != null) {
      // Order of effects: the developer's click listener, then the ad click routing, then
      // onAdLeftApplication.
      mOnClickListener.onClick(this);
    }
    AdActivity.startActivityToManageAdClick(getContext(), ad, adClickTarget);
    if (mAdViewListener != null) {
      mAdViewListener.onAdLeftApplication(this);
    }
  }

  /**
   * Method called before this {@link AdView} instance is shown/loaded
   * <p>
   * This method is responsible to invoke the listener {@link AdViewListener#onAdViewReady(AdView)}
   * and configure the auto-refresh routines to refresh this AdView after a configured interval.
   * </p>
   * @param ad - {@link BaseAd} instance to be shown
   */
  @Override
  protected final void onAdReadyToBeShown(BaseAd ad) {
    // An ad that arrives after onDestroy() is not shown and leaves the view destroyed.
    if (mLoadState == LoadState.DESTROYED) return;
    // The completion time drives the minimum spacing between requests that loadAd() enforces.
    mRequestCompletedTimestamp = SystemClock.elapsedRealtime();
    mAdVisualizationManager = new AdVisualizer(ad);
    // Must come before registerVisualization() and startDefault(), which both require the LOADED
    // state.
    mLoadState = LoadState.LOADED;
    if (mAdViewListener != null) {
      mAdViewListener.onAdViewReady(this);
    }
    registerVisualization();
    mAdRefresher.startDefault();
  }

  /**
   * Method called to notify listener about errors related to the ad request.
   * <p>
   * This method is responsible to invoke the listener {@link AdViewListener#onAdError(AdView, AdError)}
   * with the appropriate {@link AdError}.
   * </p>
   * @param error - {@link AdError} corresponding to this {@link AdView} load status
   */
  @Override
  protected final void onAdErrorReceived(AdError error) {
    // An error reported while still LOADING, such as the ad's page failing or timing out, ends
    // the load as a failed request does; the other callers set the state they need.
    SdkLogger.warn("AdView error: (" + error + ")");
    if (mAdViewListener != null) {
      mAdViewListener.onAdError(this, error);
    }
    if (mLoadState == LoadState.LOADING) {
      mLoadState = LoadState.ON_AD_ERROR;
      mAdRefresher.startDefault();
    }
  }

  /**
   * Set up a listener to be invoked when an ad interaction occurs (e.g. when request the ads
   * finishes with AdError or when ad was well received).
   * <p>
   * Behavior: It will be invoked:
   * <ul>
   * <li>
   * when the ad is ready to be shown: adViewListener.onAdViewReady is called
   * </li>
   * <li>
   * when the ad request fails or is invalid: adViewListener.onAdError is called with the respective {@link AdError}
   * </li>
   * </ul>
   * </p>
   *
   * @param adViewListener to be set
   */
  public final void setAdListener(final AdViewListener adViewListener) {
    mAdViewListener = adViewListener;
  }

  //endregion

  //region :: Ad Methods

  final void requestAd(AdRequestParams requestParams) {
    InterstitialAdHolder.invokeAdAction(new BaseAdHandler(getContext(), requestParams) {
      @Override
      public void onResponse(BaseAd ad) {
        if (Config.adsDebug) {
          LogHelper.debug(LOG_TAG, "Ad request has finished");
        }
        loadFrom(ad);
      }

      @Override
      public void onFailure(AdError adError) {
        // A request that fails after onDestroy() leaves the view destroyed.
        if (mLoadState == LoadState.DESTROYED) return;
        // Failures also count as completed requests, so a retry is spaced by the minimum interval
        // as well.
        mRequestCompletedTimestamp = SystemClock.elapsedRealtime();
        // The listener runs before the state changes, so isLoading() still returns true inside
        // onAdError.
        AdView.this.onAdErrorReceived(adError);
        // ON_AD_ERROR must be set before startDefault(), or the refresher would refuse to schedule
        // the retry.
        mLoadState = LoadState.ON_AD_ERROR;
        mAdRefresher.startDefault();
      }
    });
  }

  @Override
  public void loadFrom(Ad ad) {
    super.loadFrom(ad);
  }

  //endregion

  //region :: Helper methods

  /**
   * Sets a {@link View.OnClickListener} to be notified when the ad of this {@link AdView} is clicked.
   * @param listener - a {@link View.OnClickListener} implementation instance to be called when this {@link View} is clicked.
   */
  @Override
  public void setOnClickListener(OnClickListener listener) {
    // The listener is not passed to the superclass; it is only invoked from onAdClick(), after an
    // ad is ready.
    mOnClickListener = listener;
  }

  /**
   * Sets whether an ad is loaded (with the default {@link AdRequest}) when this {@link AdView} is
   * attached to the window and has not loaded one yet.
   *
   * @param loadOnAttach true to load on attach
   */
  public void setLoadOnAttach(boolean loadOnAttach) {
    mLoadOnAttach = loadOnAttach;
  }

  /**
   * Has no effect; the load timeout is fixed.
   *
   * @param timeout ignored
   */
  @Deprecated
  public void setTimeout(final int timeout) {
  }

  /**
   * Set auto refresh interval value for the {@link AdView} auto refresh method.
   * Values below or equal to zero disable the auto refresh; other values are clamped between
   * {@link #AUTO_REFRESH_INTERVAL_MIN} and {@link #AUTO_REFRESH_INTERVAL_MAX}.
   *
   * @param autoRefreshInterval in seconds
   */
  public void setAutoRefreshInterval(int autoRefreshInterval) {
    // Zero or negative values disable auto refresh and cancel a pending refresh. Other values only
    // take effect at the next startDefault(); a refresh already scheduled keeps its delay.
    if (autoRefreshInterval <= 0) {
      mAutoRefreshInterval = AUTO_REFRESH_DISABLED;
      mAdRefresher.pause();
    } else if (autoRefreshInterval < AUTO_REFRESH_INTERVAL_MIN) {
      mAutoRefreshInterval = AUTO_REFRESH_INTERVAL_MIN;
    } else if (autoRefreshInterval > AUTO_REFRESH_INTERVAL_MAX) {
      mAutoRefreshInterval = AUTO_REFRESH_INTERVAL_MAX;
    } else {
      mAutoRefreshInterval = autoRefreshInterval;
    }
    // Registers only once, and only while auto refresh is enabled and the view is attached.
    // Disabling does not unregister the receiver.
    registerScreenStateBroadcastReceiver();
  }

  /**
   * Method used to disable the auto refresh method working on {@link AdView}.
   * Afte the call to this method, the {@link AdView} will not
   * perform any ad request in background.
   */
  public void setAutoRefreshDisabled() {
    setAutoRefreshInterval(AUTO_REFRESH_DISABLED);
  }

  //endregion

  //region :: Getters

  /**
   * @return {@link AdView} state if it is in a LOADED state so it can be displayed to the user.
   */
  public final boolean isLoaded() {
    return mLoadState == LoadState.LOADED;
  }

  /**
   * @return {@link AdView} state if it is in a LOADING process
   * that an the ad load operation wasn't finished
   */
  public final boolean isLoading() {
    return mLoadState == LoadState.LOADING;
  }

  /**
   * @return {@link AdView} state if it auto
   * refresh service is enabled/running
   */
  public boolean isAutoRefreshEnabled() {
    return mAutoRefreshInterval != AUTO_REFRESH_DISABLED;
  }

  /**
   * @return {@link AdView} timeout interval in seconds
   */
  @Deprecated
  public int getTimeout() {
    return TIMEOUT;
  }

  /**
   * @return {@link AdView} refresher interval in seconds,
   * if the auto refresh service is enabled.
   * @see #AUTO_REFRESH_DISABLED
   */
  public int getAutoRefreshInterval() {
    return mAutoRefreshInterval;
  }

  /**
   * @return {@link AdView} refresher interval in milli seconds,
   * if the auto refresh service is enabled.
   * @see #AUTO_REFRESH_DISABLED
   */
  public long getAutoRefreshIntervalInMillis() {
    // For example, an interval of 30 gives 30000 ms, and a disabled interval gives 0.
    return TimeUnit.SECONDS.toMillis(getAutoRefreshInterval());
  }

  //endregion

  //region :: Utility Methods

  /**
   * Registers a receiver on this {@link AdView}'s context to receive {@link Intent#ACTION_SCREEN_OFF}
   * and {@link Intent#ACTION_USER_PRESENT} and pause/resume the {@link AdView}
   * auto-refresh service associated.
   */
  private void registerScreenStateBroadcastReceiver() {
    if (!DependencyChecker.isSdkSupported()) return;

    // At most one receiver is held. When the view is detached this returns early, and
    // onAttachedToWindow() registers it later.
    if (mScreenStateReceiver != null || !isAutoRefreshEnabled() || !isAttachedToTheWindow()) {
      return;
    }

    if (Config.adsDebug) Log.i(TAG, "AdView screen state receiver is now registered");
    mScreenStateReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // Screen events are ignored while the view is not shown, so a hidden view is not resumed
        // on unlock.
        if (!isShown() || intent == null) return;
        String action = intent.getAction();
        // Resumes on unlock rather than on screen on, so no refresh is spent behind the lock
        // screen.
        if (Intent.ACTION_USER_PRESENT.equals(action)) {
          if (Config.adsDebug) Log.i(TAG, "AdView screen state is now on");
          mAdRefresher.resume();
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
          if (Config.adsDebug) Log.i(TAG, "AdView screen state is now off");
          mAdRefresher.pause();
        }
      }
    };
    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
    intentFilter.addAction(Intent.ACTION_USER_PRESENT);
    getContext().registerReceiver(mScreenStateReceiver, intentFilter);
  }

  /**
   * Method responsible to remove any connection made between the context
   * and this {@link AdView} instance to stop receiving
   * {@link Intent#ACTION_SCREEN_OFF} or/and {@link Intent#ACTION_USER_PRESENT}.
   */
  private void unregisterScreenStateBroadcastReceiver() {
    if (mScreenStateReceiver != null) {
      if (Config.adsDebug) Log.i(TAG, "AdView screen state receiver is now unregistered");
      // The field is cleared only after a successful unregister. Android throws when unregistering
      // a receiver that is not registered, so the exception is logged and otherwise ignored.
      try {
        getContext().unregisterReceiver(mScreenStateReceiver);
        mScreenStateReceiver = null;
      } catch (Exception e) {
        if (Config.adsDebug) {
          LogHelper.debug(TAG, "Failed to unregister screen state broadcast receiver (never registered).");
        }
      }
    }
  }

  /**
   * If this {@link AdView} is attached, shown, has a loaded ad and the screen is active,
   * this method registers the ad visualization.
   *
   * @see AdVisualizer#registerVisualization(android.content.Context)
   */
  private void registerVisualization() {
    // Checking LOADED together with the visualizer ensures only a displayed, current ad is
    // counted.
    if (mLoadState == LoadState.LOADED && mAdVisualizationManager != null && isAttachedToTheWindow()) {
      if (isShown() && DisplayMetricsProvider.isScreenActive(getContext())) {
        mAdVisualizationManager.registerVisualization(getContext());
      }
    }
  }

  //endregion

  //region :: Ad Load Methods

  /**
   * Loads an ad using the default {@link AdRequest}, or none if the ads module is disabled.
   */
  public final void loadAd() {
    // With the ads module disabled, a null request is passed on and loadAd() reports
    // INTERNAL_ERROR before the request is used.
    AdRequest request = null;
    if (Module.ADS.isEnabled()) {
      request = AdRequest.defaultRequest(getContext());
    }
    loadAd(request);
  }

  /**
   * <p>
   * Load an ad from the ad service to be shown to the user.
   * </p>
   * <p>
   * If the last request completed less than {@link #AUTO_REFRESH_INTERVAL_MIN} seconds ago,
   * the load is scheduled for when that interval is over.
   * </p>
   *
   * @param request the request to be used, e.g. AdRequest.defaultRequest(Context).
   */
  public final void loadAd(final AdRequest request) {
    mRequestStartedTimestamp = SystemClock.elapsedRealtime();
    // All state checks and view access happen on the main thread, in this order: destroyed,
    // unsupported SDK, already loading, module disabled, invalid request.
    ThreadDispatcher.runOnMain(new Runnable() {
      @Override
      public void run() {
        if (mLoadState == LoadState.DESTROYED) {
          SdkLogger.warn("AdView.loadAd() failed. AdView already destroyed");
          onAdErrorReceived(AdError.REQUEST_INVALID);
          return;
        }
        if (!DependencyChecker.isSdkSupported()) {
          SdkLogger.warn("AdView.loadAd() failed. Invalid SDK Version");
          mLoadState = LoadState.ON_AD_ERROR;
          onAdErrorReceived(AdError.INVALID_SDK_VERSION);
          return;
        }
        // A call made while a load is in flight is dropped: no callback fires and the request is
        // not stored.
        if (mLoadState == LoadState.LOADING) {
          return;
        }
        if (!Module.ADS.isEnabled()) {
          mLoadState = LoadState.ON_AD_ERROR;
          onAdErrorReceived(AdError.INTERNAL_ERROR);
          return;
        }
        try {
          AdRequestValidator.validate(AdView.this);
        } catch (AdvertisementRequestException e) {
          SdkLogger.warn(RequestException.getFormattedMessage(e));
          mLoadState = LoadState.ON_AD_ERROR;
          onAdErrorReceived(AdError.REQUEST_INVALID);
          return;
        }
        // Any pending refresh is cancelled before the request is stored, so later refreshes reload
        // with this request.
        mAdRefresher.pause();
        mAdRequest = request;
        final long currentTimestamp = SystemClock.elapsedRealtime();
        // mRequestCompletedTimestamp starts at 0 and elapsedRealtime() counts from boot, so the
        // first load normally goes straight through.
        final long requestInterval = currentTimestamp - mRequestCompletedTimestamp;
        if (requestInterval >= AUTO_REFRESH_INTERVAL_MIN_IN_MILLIS) {
          SdkLogger.info("AdView is loading. " + mAdRequest);
          mLoadState = LoadState.LOADING;
          // The fixed TIMEOUT of 7 seconds is always used; setTimeout() has no effect.
          AdRequestParams requestParams = new AdRequestParams(getType(), mAdRequest, TIMEOUT);
          requestAd(requestParams);
        } else {
          // For example, with a 30 s minimum and the last request completed 12000 ms ago, the load
          // is deferred by 18000 ms.
          final long delayMillis = AUTO_REFRESH_INTERVAL_MIN_IN_MILLIS - requestInterval;
          // This is only scheduled when canAutoRefresh() holds, for example not while UNLOADED or
          // with auto refresh disabled; otherwise the call ends with no request and no callback.
          mAdRefresher.startWithDelay(delayMillis);
        }
      }
    });
  }

  //endregion
}
