/*
 * Loads an ad feed. On a server response it handles the config part, parses the ad list on the
 * current thread, then delivers the list to onAdsLoaded on the main thread.
 */
package in.ubee.api.ads.feed;

import android.content.Context;

import in.ubee.api.ads.core.AbstractAdLoader;
import in.ubee.api.ads.core.AdRequestParams;
import in.ubee.api.models.AdFeed;
import in.ubee.models.exceptions.InvalidMappingException;

import org.json.JSONObject;

public abstract class FeedLoader extends AbstractAdLoader {

    public FeedLoader(final Context context, final AdRequestParams params) {
        super(context, params);
    }

    /**
     * Called when the ad list has finished loading.
     *
     * @param adList the loaded list.
     */
    public abstract void onAdsLoaded(final AdFeed adList);

    @Override
    protected void onResponse(final JSONObject response, final long requestId) throws InvalidMappingException {
        handleConfig(response);

        final AdFeed adList = new AdFeed(response, getRequestParams().getAdType());
        postToMain(new Runnable() {
            @Override
            public void run() {
                // Checked when the posted task runs, so a cancel made after parsing still stops
                // delivery.
                if (!isCancelled()) {
                    onAdsLoaded(adList);
                }
            }
        });
    }
}
