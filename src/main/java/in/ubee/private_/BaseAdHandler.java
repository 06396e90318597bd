/*
 * Turns a JSON ad response into a BaseAd and hands it to the subclass's onResponse on the main
 * thread. The inherited JSON callback builds the ad through AdHelper for the request's ad type.
 * postResponse then moves delivery to the main thread through postToMain.
 */
package in.ubee.private_;

import android.content.Context;

import in.ubee.api.ads.core.AbstractAdLoader;
import in.ubee.api.ads.core.AdRequestParams;
import in.ubee.api.models.BaseAd;
import in.ubee.models.exceptions.InvalidMappingException;

import org.json.JSONObject;

public abstract class BaseAdHandler extends AbstractAdLoader {

    public BaseAdHandler(final Context context, final AdRequestParams params) {
        super(context, params);
    }

    public abstract void onResponse(BaseAd baseAd);

    private void postResponse(final BaseAd baseAd) {
        postToMain(new Runnable() {

            @Override
            public void run() {
                // Cancellation is checked when the Runnable runs on the main thread. A cancel that
                // lands after parsing but before delivery therefore still suppresses the callback.
                if (isCancelled()) {
                    return;
                }
                onResponse(baseAd);
            }
        });
    }

    @Override
    protected void onResponse(final JSONObject json, final long requestId) throws InvalidMappingException {
        BaseAd baseAd = AdHelper.createAd(json, getRequestParams().getAdType());
        baseAd.setTimeout(requestId);
        postResponse(baseAd);
    }
}
