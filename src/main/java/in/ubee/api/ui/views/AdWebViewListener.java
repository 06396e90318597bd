package in.ubee.api.ui.views;

import android.webkit.WebView;

import in.ubee.api.ads.AdError;

/**
 * <p>Callbacks for {@link AdWebView} load errors, page loads and clicks</p>
 */
public abstract class AdWebViewListener {

    /**
     * Notifies when the page for an Ad has finished loading
     */
    public void onAdPageLoaded(AdWebView adWebView) {}

    /**
     * Notifies when there was an error loading the ad
     */
    public void onAdLoadError(AdWebView adWebView, AdError error, String description, String extra) {}

    /**
     * Notifies when the ad has been clicked, before shouldOverrideAdUrl is called
     */
    public void onAdClicked(AdWebView adWebView, String url) {}

    /**
     * Decides whether the WebView overrides the url loading. By default the WebView will NOT handle the url
     *
     * @return true to keep the WebView from loading the url
     */
    public boolean shouldOverrideAdUrl(WebView view, String url) {
        // Defaults to true, so the WebView never follows a clicked url unless a subclass returns
        // false.
        return true;
    }
}
