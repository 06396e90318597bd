/*
 * Holds one ad and its click targets, and performs and reports the click. performClick picks what
 * to open for the click. registerClick and registerDelayedClick send the click or the return to
 * the app through UbeeRequests; their callbacks log analytics and forward the outcome to an
 * optional listener. saveState and restoreState round-trip both fields in one nested bundle.
 */
package in.ubee.private_;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.URLUtil;

import in.ubee.api.Config;
import in.ubee.api.Module;
import in.ubee.api.UbeeRequests;
import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.core.AdClickTarget;
import in.ubee.api.models.BaseAd;
import in.ubee.api.models.NotificationAdData;
import in.ubee.api.profile.AppInfo;

/**
 * Class responsible for handling the click events from the advertisement, both manual and automatic.
 */
public class AdClickManager {
    final static String TAG = LogHelper.tagFor(AdClickManager.class);
    
    /**
     * Package-private and replaced wholesale by restoreState.
     */
    BaseAd advertisement;
    private AdClickTarget clickedUrls;
    
    /**
     * Default constructor.
     *
     * @param advertisement Advertisement used to get the click url's.
     * @param clickedUrls Urls opened on click.
     */
    public AdClickManager(BaseAd advertisement, AdClickTarget clickedUrls) {
        this.advertisement = advertisement;
        this.clickedUrls = clickedUrls;
    }
    
    /**
     * Builds the intent with IntentFactory and starts it from the given context; the type is
     * logged only when ads debugging is on.
     */
    private void launchUrl(Context context, String url) {
        if (Config.adsDebug) {
            Log.i(TAG, "Activating " + advertisement.getType() + " click event");
        }
        context.startActivity(IntentFactory.createIntent(context, url));
    }
    
    public AdClickTarget getClickedUrls() {
        return clickedUrls;
    }
    
    /**
     * It does exactly the same as the registerClick method,
     * but this one notifies the backend to notify whether the user returns back to our app.
     *
     * @param cx      current Application Context.
     * @param delay    time delay on registration in ms.
     * @param listener notified of the result; may be null.
     */
    public void registerDelayedClick(final Context cx, long delay,
                                     final ResponseListener listener) {
        try {
            // Sends the ad's base URL together with the delay. A throwable raised while sending is
            // uploaded and reaches the listener wrapped in an AdNetworkError, so a listener sees
            // an error for both synchronous and asynchronous failures.
            UbeeRequests.getInstance(cx).registerToApplication(advertisement.getBaseUrl(), delay,
                    new ResponseListener<Void>() {
                        
                        @Override
                        public void onError(RequestException exception) {
                            // Only AdNetworkError is uploaded here; other request failures are
                            // just logged and tracked.
                            if (exception instanceof AdNetworkError) {
                                CriticalErrorManager.notifyErrorUpload(TAG, exception, Module.ADS, true);
                            }
                            if (Config.adsDebug) {
                                Log.e(TAG, RequestException.getFormattedMessage(exception));
                            }
                            // The failure is recorded against the ad's timeout value together with
                            // the exception.
                            AnalyticsTracker.getInstance(cx).logBackToAppFailure(advertisement.getTimeout(), exception);
                            if (listener != null) {
                                listener.onError(exception);
                            }
                        }
                        
                        @Override
                        public void onSuccess(Void result) {
                            if (Config.adsDebug) {
                                Log.i(TAG, advertisement.getClass().getSimpleName() + " back to application in "
                                        + delay + " milliseconds.");
                            }
                            AnalyticsTracker.getInstance(cx).logBackToApp(advertisement.getTimeout(), delay);
                            if (listener != null) {
                                // The listener receives null, not the request's result.
                                listener.onSuccess(null);
                            }
                        }
                    });
        } catch (Throwable ex) {
            CriticalErrorManager.notifyErrorUpload(TAG, ex, Module.ADS, true);
            if (listener != null) {
                listener.onError(new AdNetworkError(ex));
            }
        }
    }
    
    /**
     * Perform the registration of a user click on the advertisement at the backend.
     *
     * @param context  the Current Application's context.
     * @param listener notified of the result; may be null.
     */
    public void registerClick(final Context context, final ResponseListener listener) {
        try {
            // The click is reported by sending the ad's CC URL through the same request call that
            // AdVisualizer uses for views; its error handling matches registerDelayedClick.
            UbeeRequests.getInstance(context).requestRetailDetails(advertisement.getCcUrl(),
                    new ResponseListener<Void>() {
                        @Override
                        public void onError(RequestException exception) {
                            if (exception instanceof AdNetworkError) {
                                CriticalErrorManager.notifyErrorUpload(TAG, exception, Module.ADS, true);
                            }
                            if (Config.adsDebug) {
                                Log.e(TAG, RequestException.getFormattedMessage(exception));
                            }
                            AnalyticsTracker.getInstance(context).logClickFailure(advertisement.getTimeout(), exception);
                            if (listener != null) {
                                listener.onError(exception);
                            }
                        }
                        
                        @Override
                        public void onSuccess(Void result) {
                            if (Config.adsDebug) {
                                Log.i(TAG, advertisement.getClass().getSimpleName() + " click event was manually registered");
                            }
                            AnalyticsTracker.getInstance(context).logClick(advertisement.getTimeout());
                            if (listener != null) {
                                listener.onSuccess(null);
                            }
                        }
                    });
        } catch (Throwable ex) {
            CriticalErrorManager.notifyErrorUpload(TAG, ex, Module.ADS, true);
            if (listener != null) {
                listener.onError(new AdNetworkError(ex));
            }
        }
    }
    
    /**
     * Method responsible to save the state of the represented advertisement.
     *
     * @param state Bundle used to save the state.
     */
    public void saveState(Bundle state) {
        // A null bundle is ignored. Nesting under one key keeps these entries apart from other
        // keys in the same bundle, such as the fragment's LastClickTimestamp.
        if (state != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("ClickedUrls", clickedUrls);
            bundle.putSerializable("Advertisement", advertisement);
            state.putBundle("AdClickManager", bundle);
        }
    }
    
    /**
     * Method responsible to launch the click intent, almost like the user has clicked
     */
    public boolean performClick(Context context) {
        SdkLogger.info("Performing ad click action");
        boolean result;
        // Tries targets in order and stops at the first match: a deeplink that some activity
        // resolves, then the built-in notification screen for notification ads, then a resolvable
        // URL, then an http or https URL shown in the in-app web view. For example, a deeplink
        // that no activity resolves on a non-notification ad with an unresolvable https URL ends
        // in the web view.
        if (AppInfo.canResolveUrl(context, clickedUrls.getDeeplink())) {
            launchUrl(context, clickedUrls.getDeeplink());
            result = true;
        } else {
            // The message is logged only when a deeplink was supplied and could not be opened.
            if (clickedUrls.getDeeplink() != null) {
                SdkLogger.info("No activity found to handle the deeplink '" + clickedUrls.getDeeplink() + "'. Regular content will be shown");
            }
            if (advertisement.getType().isNotification()) {
                // The cast relies on notification types being built as NotificationAdData, as
                // AdHelper.createAd does.
                AdActivity.startActivityToShowNotificationAd(context, (NotificationAdData) advertisement);
                result = true;
            } else if (AppInfo.canResolveUrl(context, clickedUrls.getUrl())) {
                launchUrl(context, clickedUrls.getUrl());
                result = true;
            } else if (URLUtil.isHttpUrl(clickedUrls.getUrl()) || URLUtil.isHttpsUrl(clickedUrls.getUrl())) {
                AdActivity.startActivityToShowAdContentInWebView(context, clickedUrls);
                result = true;
            } else {
                // Nothing was launched, and the caller must treat the click as not performed.
                result = false;
                SdkLogger.info("Click not performed. No activity found to handle the ad url: '" + clickedUrls.getUrl() + "'");
            }
        }
        return result;
    }
    
    /**
     * Method responsible to load the state of the represented advertisement.
     *
     * @param state Bundle used to load the state.
     */
    public void restoreState(Bundle state) {
        // Without the nested bundle both fields keep their current values.
        if (state != null && state.containsKey("AdClickManager")) {
            Bundle bundle = state.getBundle("AdClickManager");
            advertisement = (BaseAd) bundle.getSerializable("Advertisement");
            clickedUrls = (AdClickTarget) bundle.getSerializable("ClickedUrls");
        }
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        
        AdClickManager that = (AdClickManager) o;
        
        // Both fields are compared null-safely, matching the fields that hashCode uses.
        if (advertisement != null ? !advertisement.equals(that.advertisement) : that.advertisement != null)
            return false;
        if (clickedUrls != null ? !clickedUrls.equals(that.clickedUrls) : that.clickedUrls != null)
            return false;
        
        return true;
    }
    
    @Override
    public int hashCode() {
        int result = clickedUrls != null ? clickedUrls.hashCode() : 0;
        // With a clickedUrls hash of 2 and an advertisement hash of 5, the result is 31 * 2 + 5 =
        // 67.
        result = 31 * result + (advertisement != null ? advertisement.hashCode() : 0);
        return result;
    }
    
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("{");
        result.append("ad: ").append(advertisement);
        result.append(", adClickUrls: ").append(getClickedUrls());
        result.append("}");
        return result.toString();
    }
}
