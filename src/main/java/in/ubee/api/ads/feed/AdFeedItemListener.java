package in.ubee.api.ads.feed;

import in.ubee.api.ads.AdError;

/**
 * Listener interface that listens to ad view callbacks.
 */
public abstract class AdFeedItemListener {

	/**
	 * Callback for when an {@link in.ubee.api.ads.AdType AdType} is ready to
	 * be shown.
	 * 
	 * @param adFeedItemView
	 *            - AdFeedItemView that showed a ready {@link in.ubee.api.ads.AdType AdType}
	 *            to be displayed.
	 *            
	 */
	public void onAdViewReady(final AdFeedItemView adFeedItemView) {
	}

	/**
	 * Callback for when {@link in.ubee.api.ads.AdType AdType} got clicked
	 * and intent to leave application invoked.
	 * 
	 * @param adFeedItemView
	 *            - an {@link AdFeedItemView} that showed a ready {@link in.ubee.api.ads.AdType AdType}
	 *            to be displayed.
	 */
	public void onAdLeftApplication(final AdFeedItemView adFeedItemView) {
	}

	/**
	 * Callback for when an AdError occurred.<br>
	 * The parameter {@link AdError} contain the error information and
	 * the associated reason.
	 * 
	 * @param adFeedItemView
	 *            - an {@link AdFeedItemView} that showed a ready {@link in.ubee.api.ads.AdType AdType}
	 *            to be displayed.
     * @param error
	 *            - {@link AdError} Contains information about the cause of this error.
	 */
	public void onAdError(final AdFeedItemView adFeedItemView, final AdError error) {
	}

	/**
	 * Callback for when {@link in.ubee.api.ads.AdType AdType} got clicked.
	 * 
	 * @param adFeedItemView
	 *            - an {@link AdFeedItemView} that showed a ready {@link in.ubee.api.ads.AdType AdType}
	 *            to be displayed.
	 * @return false to treat event and keep ad view behavior.
	 */
	public boolean onAdClicked(final AdFeedItemView adFeedItemView) {
		// Every callback here has a no-op default. Returning false lets AdFeedItemView start
		// AdActivity; returning true suppresses it, so the click has to be handled elsewhere.
		return false;
	}

}
