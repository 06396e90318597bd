package in.ubee.api.ads.feed;

import in.ubee.api.ads.AdError;
import in.ubee.api.models.Ad;

/**
 * Listener interface that listens to ad feed callbacks.
 */
public abstract class AdFeedListener {

	/**
	 * Callback for when an {@link in.ubee.api.ads.AdError AdError} occurred.<br>
	 * The parameter {@link AdError} contain the error information and
	 * the associated reason.
	 * 
	 * @param adError
     * 			- {@link AdError} Contains information about the cause of this error.
	 */
	public void onAdError(final AdError adError) {
	}

	/**
	 * Callback for when {@link in.ubee.api.ads.AdType AdType} got clicked
	 * and intent to leave application invoked.
	 * 
	 * @param ad
	 *            - an {@link in.ubee.api.models.Ad Ad} that was clicked.
	 * @param adFeedItemView
	 *            - an {@link AdFeedItemView} that showed a ready {@link in.ubee.api.ads.AdType AdType}
	 *            to be displayed.
	 * @return true to consume the ad click and do not start ad activity.
	 */
	public boolean onAdClick(final Ad ad, final AdFeedItemView adFeedItemView) {
		// Returning false leaves the click unconsumed, and AdFeedItemView starts AdActivity.
		// Returning true makes the row's onAdClicked return true, which skips it.
		return false;
	}

	/**
	 * Callback for when more items are available.
	 * 
	 * @param pageNumber
	 * 			current page being displayed.
     *
	 * @param totalPages
	 * 			total pages available.
	 */
	public void onPageLoaded(int pageNumber, int totalPages) {
	}
}
