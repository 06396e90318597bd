package in.ubee.private_;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import in.ubee.api.Config;
import in.ubee.api.Module;
import in.ubee.api.UbeeRequests;
import in.ubee.api.models.BaseAd;

/**
 * Tracks the impression report for one ad through UNREGISTERED, REGISTERING, REGISTERED and
 * FAILURE. registerVisualization sends the view URL only from UNREGISTERED or FAILURE, so a call
 * made while a request is in flight or after success does nothing, and a failed report can be
 * retried. saveState and restoreState carry the ad and the state across recreation.
 */
public class AdVisualizer {
    final static String TAG = LogHelper.tagFor(AdVisualizer.class);
    
    /**
     * Updated from the request callbacks as well as from registerVisualization.
     */
    AdVisualizationState state;
    BaseAd advertisement;
    
    public AdVisualizer(BaseAd advertisement) {
        this.advertisement = advertisement;
        this.state = AdVisualizationState.UNREGISTERED;
    }
    
    public BaseAd getAdvertisement() {
        return advertisement;
    }
    
    public void registerVisualization(final Context cx) {
        if (state == AdVisualizationState.UNREGISTERED
                || state == AdVisualizationState.FAILURE) {
            if (Config.adsDebug) {
                Log.i(TAG, "Registering advertisement visualization");
            }
            
            // Set before the request is sent, so a second call made before any callback does not
            // send a duplicate.
            state = AdVisualizationState.REGISTERING;
            try {
                UbeeRequests.getInstance(cx).requestRetailDetails(advertisement.getViewUrl(),
                        new ResponseListener<Void>() {
                            @Override
                            public void onError(RequestException exception) {
                                if (exception instanceof AdNetworkError) {
                                    CriticalErrorManager.notifyErrorUpload(TAG, exception, Module.ADS, true);
                                }
                                // Returning to FAILURE lets the next registerVisualization call
                                // retry.
                                state = AdVisualizationState.FAILURE;
                                if (Config.adsDebug) {
                                    Log.e(TAG, RequestException.getFormattedMessage(exception));
                                }
                                AnalyticsTracker.getInstance(cx).logImpressionFailure(advertisement.getTimeout(), exception);
                            }
                            
                            @Override
                            public void onSuccess(Void result) {
                                state = AdVisualizationState.REGISTERED;
                                if (Config.adsDebug) {
                                    Log.i(TAG, advertisement.getType() + " visualization event was finished");
                                }
                                AnalyticsTracker.getInstance(cx).logImpression(advertisement.getTimeout());
                            }
                        });
            } catch (Throwable th) {
                // A synchronous failure also allows a retry, and it is reported with notifyError
                // rather than an upload.
                state = AdVisualizationState.FAILURE;
                CriticalErrorManager.notifyError(TAG, th);
            }
        }
    }
    
    public void saveState(Bundle state) {
        // Requires a non-null bundle. A state saved as REGISTERING is restored as REGISTERING, so
        // the restored instance will not send the request again.
        state.putSerializable("Advertisement", advertisement);
        state.putSerializable("EventState", this.state);
    }
    
    public void restoreState(Bundle state) {
        // Missing keys leave the values set by the constructor.
        if (state.containsKey("Advertisement")) {
            advertisement = (BaseAd) state.getSerializable("Advertisement");
        }
        if (state.containsKey("EventState")) {
            this.state = (AdVisualizationState) state.getSerializable("EventState");
        }
    }
}
