/*
 * Keeps one process-wide InterstitialAd in a lazily created singleton whose creation is
 * synchronized while setAd and getAd are not; invokeAdAction starts a loader.
 */
package in.ubee.api.ads.core;

import in.ubee.api.ads.interstitial.InterstitialAd;

public final class InterstitialAdHolder {

	private InterstitialAd ad;
	
	private static InterstitialAdHolder instance;

	private InterstitialAdHolder() {}

	public static synchronized InterstitialAdHolder getInstance() {
		if (instance == null) {
			instance = new InterstitialAdHolder();
		}

		return instance;
	}

	public void setAd(InterstitialAd ad) {
		this.ad = ad;
	}

	public InterstitialAd getAd() {
		return ad;
	}

	public static void invokeAdAction(final AbstractAdLoader loader) {
		loader.execute();
	}
}
