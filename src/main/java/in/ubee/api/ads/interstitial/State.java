/*
 * Stages of an interstitial ad, declared in lifecycle order from unloaded to finished.
 */
package in.ubee.api.ads.interstitial;

/**
 * Life of an {@link InterstitialAd}: it is loaded once and shown once.
 */
enum State {
  UNLOADED, LOADING, LOADED, FINISHED
}
