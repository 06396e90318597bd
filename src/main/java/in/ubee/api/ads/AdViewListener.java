package in.ubee.api.ads;

/**
 * Listener class that should be used with {@link AdView#setAdListener(AdViewListener)} to report
 * the different events related to an individual in-application advertisement
 */
public abstract class AdViewListener {

	/**
	 * Called when an AdView gets an error.
	 *
     * @param adView				given AdView that got an error
	 * @param error					any given error related to the load state of the given {@link AdView}
	 */
	public void onAdError(AdView adView, AdError error) {
		//Empty method if not overridden
	}

	/**
	 * Method to be called just before the user is about to leave the
	 * application from the affect of pressing an advertisement
	 *
     * @param adView    given AdView whose ad the user clicked
	 */
	public void onAdLeftApplication(AdView adView) {
		//Empty method if not overridden
	}

    /**
     * Called when an AdView is ready to be shown.
     *
     * @param adView				given AdView that is ready
     */
    public void onAdViewReady(AdView adView) {
        //Empty method if not overridden
    }
}
