package in.ubee.api.ads.interstitial;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import in.ubee.api.Config;
import in.ubee.api.Module;
import in.ubee.api.Ubee;
import in.ubee.api.UbeeOptions;
import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.core.AdRequestParams;
import in.ubee.api.ads.core.InterstitialAdHolder;
import in.ubee.api.models.BaseAd;
import in.ubee.api.models.HtmlAd;
import in.ubee.api.ui.views.AdWebView;
import in.ubee.private_.DependencyChecker;
import in.ubee.private_.LogHelper;
import in.ubee.private_.SdkLogger;
import in.ubee.private_.ThreadDispatcher;
import in.ubee.private_.Validator;

/**
 * The InterstitialAd class is the top-level API for loading and showing interstitials.
 * <p/>
 * It's important to note that the accepted usage of the InterstitialAd is to create a single instance, load it, show it and
 * then discard it. Calling {@link InterstitialAd#loadAd() load()} on an instance that has already been shown
 * will result in an error
 * <p/>
 * To use the InterstitialAd you need to do something like the following:
 * <p/>
 * <pre class="prettyprint">
 * InterstitialAd interstitialAd = new InterstitialAd(activity);
 * interstitialAd.setInterstitialAdListener(mInterstitialAdListener);
 * interstitialAd.loadAd();
 * ...
 * // at a later stage
 * interstitialAd.show();
 * </pre>
 * <p/>
 * You need to make sure to use the same instance of InterstitialAd to show the interstitial that you used to load the interstitial.
 *
 * @see {@link in.ubee.api.ads.interstitial.InterstitialAdFragment}
 */
public class InterstitialAd {

  public static final String TAG = LogHelper.withPrefix("InterstitialAd");
  /**
   * Lower bound applied by setRequestTimeout; the default of 7 set in the constructor is already
   * above it.
   */
  public static final int TIMEOUT_MIN = 5;

  private InterstitialAdListener mListener;
  /**
   * Package-private so InterstitialAdFragment can read the loaded content through getContent().
   */
  AdWebView mAdWebView;
  BaseAd mAd;

  final Context mContext;
  int mRequestTimeout;
  int mScreenOrientation;

  /**
   * Moves from UNLOADED to LOADING on request, to LOADED on content load (back to UNLOADED on a
   * failure) and to FINISHED after show or on a terminal failure. FINISHED is never left, so an
   * instance is shown at most once.
   */
  State mState;

  /**
   * Create a new InterstitialAd instance.
   * <p/>
   * Each InterstitialAd instance can be shown only once.
   */
  public InterstitialAd(Context context) {
    Validator.checkNotNull(context, "Context");

    // Runs before Module.ADS is checked below.
    Ubee.init(context, UbeeOptions.getInstance(context));

    // The application context is kept so the instance holds no reference to the caller's Activity.
    mContext = context.getApplicationContext();
    mRequestTimeout = 7;
    // -1 means "not set"; loadAd replaces it with the current configuration orientation.
    mScreenOrientation = -1;
    // With ads disabled the instance starts finished, so every load and show reports an error.
    mState = Module.ADS.isEnabled() ? State.UNLOADED : State.FINISHED;
  }

  /**
   * Releases the loaded ad content.
   */
  public void destroy() {
    // Drops only the web view; mAd and mState are left as they are.
    mAdWebView = null;
  }

  BaseAd getAd() {
    return mAd;
  }

  Object getContent() {
    return mAdWebView;
  }

  /**
   * @return screen orientation the ad should be displayed in
   */
  public int getScreenOrientation() {
    return mScreenOrientation;
  }

  /**
   * @return true if this interstitial has already been loaded and is ready
   * to be shown, otherwise false
   */
  public boolean isLoaded() {
    return mState == State.LOADED;
  }

  /**
   * Loads a new interstitial using the default request parameters.
   */
  public void loadAd() {
    loadAd(AdRequest.defaultRequest(mContext));
  }

  /**
   * Loads a new interstitial with the given request parameters
   *
   * @param request the params for the request
   */
  public void loadAd(final AdRequest request) {
    // State is read and written inside this runnable, so loadAd may be called from any thread.
    ThreadDispatcher.runOnMain(new Runnable() {

      @Override
      public void run() {
        SdkLogger.info("Loading InterstitialAd. " + request);

        if (!DependencyChecker.isSdkSupported()) {
          SdkLogger.warn("InterstitialAd.loadAd() failed. Invalid SDK Version");

          mState = State.FINISHED;
          notifyOnAdError(AdError.INVALID_SDK_VERSION);

        } else if (mState == State.LOADING || Module.ADS.isEnabled()) {

          // Only an UNLOADED instance sends a request.
          if (mState == State.UNLOADED) {
            if (mScreenOrientation == -1) {
              // If we don't set an orientation try to set to the orientation of the root activity
              Resources resources = mContext.getResources();
              // Resolved once; later loads and the fragment's requested orientation reuse this
              // value.
              mScreenOrientation = resources.getConfiguration().orientation;
            }

            // The ad type depends on orientation, so orientation must be settled first.
            AdType adType = AdType.getFullscreenType(mContext, mScreenOrientation);
            final AdRequestParams requestParams = new AdRequestParams(adType, request, mRequestTimeout);
            mState = State.LOADING;

            InterstitialAdHolder.invokeAdAction(new InterstitialAdLoader(mContext, requestParams) {

              @Override
              public void onContentLoaded(HtmlAd ad, AdWebView content) {
                mAd = ad;
                mAdWebView = content;

                // Null content goes to the listener as INTERNAL_ERROR instead of onAdReady, and
                // the instance is not loaded.
                if (mAdWebView != null) {
                  mState = State.LOADED;
                  notifyOnAdReady();

                } else {
                  mState = State.UNLOADED;
                  if (Config.adsDebug) {
                    Log.d(InterstitialAd.TAG, "Unsupported InterstitialAd content received");
                  }
                  notifyOnAdError(AdError.INTERNAL_ERROR);
                }
              }

              @Override
              public void onFailure(AdError error) {
                // Back to UNLOADED, so the caller may call loadAd again.
                mState = State.UNLOADED;
                notifyOnAdError(error);
              }
            });

          } else if (mState == State.LOADING) {
            SdkLogger.warn("InterstitialAd load error: The InterstitialAd is already loading");

          } else if (mState == State.LOADED) {
            SdkLogger.warn("InterstitialAd load error: The InterstitialAd is loaded. Call the show method if you want to open it");
            // A repeated load on a loaded instance fires onAdReady again and sends no new request.
            notifyOnAdReady();

          } else if (mState == State.FINISHED) {
            SdkLogger.warn("InterstitialAd load error: The InterstitialAd is finished. Create another InterstitialAd object if you wish to show interstitials");
            notifyOnAdError(AdError.REQUEST_INVALID);
          }

        } else {
          // Ads disabled: the instance is finished for good.
          mState = State.FINISHED;
          notifyOnAdError(AdError.INTERNAL_ERROR);
        }
      }
    });
  }

  /**
   * The notify methods do nothing when no listener is set.
   */
  protected void notifyOnAdClosed() {
    if (mListener != null) {
      mListener.onAdClosed(this);
    }
  }

  protected void notifyOnAdError(AdError error) {
    // Logged even when no listener is set.
    SdkLogger.warn("InterstitialAd error: (" + error + ")");
    if (mListener != null) {
      mListener.onAdError(this, error);
    }
  }

  protected void notifyOnAdLeftApplication() {
    if (mListener != null) {
      mListener.onAdLeftApplication(this);
    }
  }

  protected void notifyOnAdOpened() {
    if (mListener != null) {
      mListener.onAdOpened(this);
    }
  }

  protected void notifyOnAdReady() {
    SdkLogger.info("The InterstitialAd is ready to be shown");
    if (mListener != null) {
      mListener.onAdReady(this);
    }
  }

  /**
   * Sets a listener to be notified for the events of the InterstitialAd
   *
   * @param listener The listener to be notified
   */
  public void setInterstitialAdListener(InterstitialAdListener listener) {
    mListener = listener;
  }

  /**
   * Set the timeout of the interstitial ad request.
   * <p/>
   * Values less than the minimum timeout of 5 are replaced by the minimum.
   *
   * @param timeout the request timeout
   */
  public void setRequestTimeout(int timeout) {
    // For example 3 becomes 5 and 10 stays 10. It is read when loadAd builds its request, so it
    // only affects later loads.
    mRequestTimeout = timeout < TIMEOUT_MIN ? TIMEOUT_MIN : timeout;
  }

  /**
   * Set the orientation the interstitial will be displayed in.
   * Valid values are
   * <code>Configuration</code> orientations.
   *
   * @param orientation: the orientation the interstitial will be displayed in.
   */
  public void setScreenOrientation(int orientation) {
    // Must be set before loadAd to affect the ad type. After that it only changes the orientation
    // requested by the fragment.
    mScreenOrientation = orientation;
  }

  /**
   * Show the interstitial. This method will open a new activity
   * on top of the calling application.
   */
  public void show() {
    ThreadDispatcher.runOnMain(new Runnable() {

      @Override
      public void run() {
        if (mState == State.LOADED) {
          if (Config.adsDebug) {
            SdkLogger.info("Showing InterstitialAd");
          }

          try {
            AdActivity.startActivityToShowInterstitialAd(mContext, InterstitialAd.this);
            // FINISHED is set only after the activity starts. On failure the state stays LOADED,
            // so show can be called again.
            mState = State.FINISHED;

          } catch (ActivityNotFoundException e) {
            // Thrown when AdActivity cannot be resolved, for example when it is not declared in
            // the manifest.
            SdkLogger.error("InterstitialAd show error: Missing " + AdActivity.class.getName());
            notifyOnAdError(AdError.REQUEST_INVALID);
          }

        } else if (mState == State.FINISHED) {
          SdkLogger.warn("InterstitialAd show error: The InterstitialAd is finished. Create another InterstitialAd object if you wish to show interstitials");
          notifyOnAdError(AdError.REQUEST_INVALID);

        } else {
          SdkLogger.warn("InterstitialAd show error: The InterstitialAd needs to be loaded before trying to show it");
          notifyOnAdError(AdError.REQUEST_INVALID);
        }
      }
    });
  }
}
