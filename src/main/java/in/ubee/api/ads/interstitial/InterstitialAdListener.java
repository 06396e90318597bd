package in.ubee.api.ads.interstitial;

import in.ubee.api.ads.AdError;

/**
 * This class is used to notify a caller app about important events
 * for InterstitialAd.
 * <p/>
 * To attach an InterstitialAdListener to an InterstitialAd, use
 * <code>InterstitialAd.setInterstitialAdListener()</code>.
 */
@SuppressWarnings({"EmptyMethod"})
public class InterstitialAdListener {

  /**
   * Called when an interstitial is closed.
   * <p/>
   * Typically this indicates that control is returning to the calling activity.
   */
  public void onAdClosed(InterstitialAd ad) {
  }

  /**
   * Called when an interstitial has encountered an error, for example
   * INVALID_SDK_VERSION, INTERNAL_ERROR or REQUEST_INVALID.
   *
   * @param ad    The InterstitialAd that has encountered the error
   * @param error The error that occurred
   */
  @SuppressWarnings("UnusedParameters")
  public void onAdError(InterstitialAd ad, AdError error) {
  }

  /**
   * Called when the user clicked a link in the interstitial.
   */
  public void onAdLeftApplication(InterstitialAd ad) {
  }

  /**
   * Called when the interstitial is to be shown and the app is given control.
   */
  public void onAdOpened(InterstitialAd ad) {
  }

  /**
   * Called when an interstitial has been loaded and is ready to be shown.
   */
  public void onAdReady(InterstitialAd ad) {
  }

}
