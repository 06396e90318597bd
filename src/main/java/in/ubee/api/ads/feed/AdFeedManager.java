/*
 * Keeps a growing list of display or native ads and fetches it page by page, one request at a
 * time. loadFeed empties the list and asks for the first page; loadNextPage asks for the page
 * named by the token held in the merged feed. Each request runs through an anonymous FeedLoader
 * whose callbacks merge the results, store the returned config, clear the loading flag and notify
 * the listener. getContent joins a stored ad with the latest config.
 */
package in.ubee.api.ads.feed;

import android.content.Context;

import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.core.AdConfig;
import in.ubee.api.ads.core.AdRequestParams;
import in.ubee.api.models.Ad;
import in.ubee.api.models.AdFeed;
import in.ubee.api.models.BaseAd;
import in.ubee.private_.AdHelper;
import in.ubee.private_.SdkLogger;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdFeedManager implements AdFeedInterface {

    private final Context context;
    final AdFeed adList;
    AdFeedListener listener;
    FeedLoader loader;
    /**
     * True while a loader is outstanding; requestPage proceeds only when it can flip this from
     * false to true, so a second request made during a load is ignored.
     */
    final AtomicBoolean loading;
    int pageNumber = 1;
    AdConfig config;
    private final int pageSize;
    private AdRequest request;

    public AdFeedManager(final Context context, final AdType adType, final int pageSize) {
        checkAdType(adType);
        this.context = context;
        this.pageSize = pageSize;
        loading = new AtomicBoolean();
        adList = new AdFeed(new ArrayList<BaseAd>(), adType);
    }

    private void requestPage(final AdRequest adRequest, final String pageToken) {
        if (loading.compareAndSet(false, true)) {
            // The page size and the continuation token travel in the request params; a null token
            // marks the first page.
            AdRequestParams params = new AdRequestParams(adList.getAdType(), adRequest, 10, pageToken, pageSize);

            loader = new FeedLoader(context, params) {
                @Override
                public void onAdsLoaded(final AdFeed receivedFeed) {
                    adList.merge(receivedFeed);
                    // Incremented before the listener call, so the listener receives a count that
                    // already includes this page.
                    pageNumber++;
                    // Cleared before the listener runs, so the listener can request the next page
                    // straight away and loadFeed can cancel that request.
                    loading.set(false);
                    loader = null;

                    if (listener != null) {
                        listener.onPageLoaded(pageNumber, receivedFeed.size());
                    }
                }

                @Override
                public void onConfigLoaded(final AdConfig config) {
                    super.onConfigLoaded(config);
                    // Kept for getContent, which hands it to AdHelper; it stays null until the
                    // first config arrives.
                    AdFeedManager.this.config = config;
                }

                @Override
                public void onFailure(final AdError error) {
                    loading.set(false);
                    loader = null;

                    if (listener != null) {
                        listener.onAdError(error);
                    }
                }
            };
            loader.execute();
        }
    }

    private void checkAdType(final AdType adType) {
        // Runs before any field is set, so an unsupported type throws InvalidParameterException
        // and no manager is built; a null type fails here with NullPointerException.
        if (!adType.isDisplay() && !adType.isNative()) {
            throw new InvalidParameterException("Invalid ad type to feed: " + adType.getClass().getSimpleName());
        }
    }

    int getMaxItems() {
        return pageSize;
    }

    BaseAd getItem(final int position) {
        return adList.getAd(position);
    }

    public int getItemCount() {
        return adList == null ? 0 : adList.size();
    }

    @Override
    public void clear() {
        adList.clear();
        pageNumber = 0;
    }

    @Override
    public Ad getContent(final int itemPosition) {
        return adList != null ? AdHelper.getAdContent(adList.getAd(itemPosition), config) : null;
    }

    @Override
    public void loadFeed(final AdRequest adRequest) {
        SdkLogger.error("AdFeedAdapter loadFeed error");

        // Clear all fields
        clear();

        // Cancel any loading request if any
        if (loader != null) {
            loader.cancel();
            loader = null;
            // Resetting the flag lets the requestPage below start at once, and the cancel keeps
            // the old loader's late result from being merged into the cleared list.
            loading.set(false);
        }
        // Remembered so that loadNextPage repeats the same request with the next token.
        request = adRequest;
        requestPage(request, null);
    }

    @Override
    public void loadNextPage() {
        SdkLogger.error("AdFeedManager loadFeed error");
        // Has no effect while another page is still loading.
        requestPage(request, adList.getToken());
    }

    @Override
    public void setAdFeedListener(final AdFeedListener listener) {
        this.listener = listener;
    }
}
