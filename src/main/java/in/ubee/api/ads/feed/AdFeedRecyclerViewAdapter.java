package in.ubee.api.ads.feed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.models.Ad;
import in.ubee.api.models.BaseAd;

/**
 * This class and its inheritors represent feed views whose content is made of ads.
 * It also handles the fetching of the ads and the insertion of said data into the adapter.
 * Classes that extend this need to override {@code onCreateViewHolder} and construct their views.
 *
 */
public abstract class AdFeedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AdFeedInterface {

    /**
     * Listener set by the app. It may be null, so every forward checks it first, and AdViewHolder
     * reads it directly when an item is clicked.
     */
    AdFeedListener mAdFeedListener;

    /**
     * Holds the loaded ads and paging state. Item count and content are always read from here, so
     * the adapter keeps no copy of its own.
     */
    final AdFeedManager mAdFeedManager;

    /**
     * Creates an instance of the adapter, loading ads of {@code adType} into the feed. By default it will try to load feed items in batches of 10.
     *
     * @param context the context
     * @param adType  wanted ad format
     */
    public AdFeedRecyclerViewAdapter(final Context context, final AdType adType) {
        this(context, adType, 10);
    }

    /**
     * Creates an instance of the adapter, loading ads of {@code adType} into the feed.
     *
     * @param context         the context
     * @param adType          wanted ad format
     * @param maxItemsPerPage number of items to put in each page
     */
    public AdFeedRecyclerViewAdapter(final Context context, final AdType adType, final int maxItemsPerPage) {
        // The manager reports to this inner forwarder, not to the app's listener, so rows are
        // refreshed on each page even when no app listener is set.
        mAdFeedManager = new AdFeedManager(context, adType, maxItemsPerPage);
        mAdFeedManager.setAdFeedListener(new AdFeedListener() {
            @Override
            public void onAdError(final AdError error) {
                if (mAdFeedListener != null) {
                    mAdFeedListener.onAdError(error);
                }
            }

            @Override
            public void onPageLoaded(final int pageNumber, final int newItems) {
                if (mAdFeedListener != null) {
                    mAdFeedListener.onPageLoaded(pageNumber, newItems);
                }
                // The manager merges the page before calling back, so the new items sit at the
                // end. For example, with 20 items after a page of 10, positions 10 to 19 are
                // inserted.
                notifyItemRangeInserted(mAdFeedManager.getItemCount() - newItems, newItems);
            }
        });
    }

    /**
     * Clears all previous data.
     */
    @Override
    public void clear() {
        mAdFeedManager.clear();
        // Every position is gone after clearing, so only a full refresh fits.
        notifyDataSetChanged();
    }

    /**
     * The layout is inflated without attaching it, since the recycler attaches it. viewResource
     * must be the id of an AdFeedItemView inside that layout, or the holder's cast fails.
     */
    public AdViewHolder createAdViewHolder(final ViewGroup parent, final int layoutResource, final int viewResource) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(layoutResource, parent, false);
        return new AdViewHolder(this, view, viewResource);
    }

    @Override
    public Ad getContent(final int itemPosition) {
        return mAdFeedManager.getContent(itemPosition);
    }

    @Override
    public int getItemCount() {
        return mAdFeedManager.getItemCount();
    }

    /**
     * @return the maximum number of items loaded in each page.
     */
    public int getMaxItemsPerPage() {
        return mAdFeedManager.getMaxItems();
    }

    /**
     * Loads the first page of ads into the adapter after clearing the previous data.
     */
    @Override
    public void loadFeed(final AdRequest adRequest) {
        mAdFeedManager.loadFeed(adRequest);
        // The manager has cleared the previous data.
        notifyDataSetChanged();
    }

    /**
     * Loads the following page of ads into the adapter.
     */
    @Override
    public void loadNextPage() {
        mAdFeedManager.loadNextPage();
    }

    /**
     * Binds an individual item to its adapter list.
     *
     * @param holder   the ad holder
     * @param position the ad position
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // A bind for a position past the loaded items leaves the holder's previous content as it
        // is.
        if (position < mAdFeedManager.getItemCount()) {
            // The cast below requires onCreateViewHolder to return holders built by
            // createAdViewHolder.
            BaseAd item = mAdFeedManager.getItem(position);
            ((AdViewHolder) holder).bind(item, position);
        }
    }

    /**
     * Takes effect from the next callback. With null, nothing is forwarded, but loaded pages still
     * refresh the rows.
     */
    @Override
    public void setAdFeedListener(final AdFeedListener listener) {
        mAdFeedListener = listener;
    }
}
