package in.ubee.api.ads;

/**
 * This enum defines the ad request state
 */

enum LoadState {
  /**
   * No ad was requested
   */
  UNLOADED,
  /**
   * An ad was requested but not done loading
   */
  LOADING,
  /**
   * An ad was loaded and ready to be shown to the user
   */
  LOADED,
  /**
   * An ad request just finished in a failure state and may retry to reload an ad
   */
  ON_AD_ERROR,
  /**
   * The {@link AdView} was already destroyed
   */
  DESTROYED
}
