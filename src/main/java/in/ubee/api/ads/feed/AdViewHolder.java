/*
 * Holds one feed row: the AdFeedItemView found by id, and a click listener created once per
 * holder. bind loads the ad into that view and records its position, which the listener reads at
 * click time to fetch the row's content.
 */
package in.ubee.api.ads.feed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import in.ubee.api.models.BaseAd;

class AdViewHolder extends RecyclerView.ViewHolder {

    final AdFeedRecyclerViewAdapter adapter;
    AdFeedItemListener adListener;
    private AdFeedItemView adView;
    int position;

    public AdViewHolder(final AdFeedRecyclerViewAdapter adapter, final View view, final int viewId) {
        super(view);
        this.adapter = adapter;
        adView = (AdFeedItemView) view.findViewById(viewId);
        adListener = new AdFeedItemListener() {
            @Override
            public boolean onAdClicked(final AdFeedItemView clickedView) {
                // With no feed listener on the adapter the default handling runs; otherwise the
                // listener's boolean result is returned.
                return adapter.mAdFeedListener == null ? super.onAdClicked(clickedView) : adapter.mAdFeedListener.onAdClick(adapter.mAdFeedManager.getContent(position), clickedView);
            }
        };
        adView.setAdListener(adListener);
    }

    public void bind(final BaseAd ad, final int position) {
        adView.loadFrom(ad);
        this.position = position;
    }
}
