/*
 * Backs a ListView with ads held by an AdFeedManager, which loads the pages. The manager's
 * callbacks are forwarded to the app's AdFeedListener, and onPageLoaded also refreshes the list.
 * getView inflates the item layout only for new rows, caches a ViewHolder in the view tag and
 * binds the ad for each position.
 */
package in.ubee.api.ads.feed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.models.Ad;
import in.ubee.api.models.BaseAd;

/**
 * Adapter that provides a helpful base for integration with
 * {@link android.widget.ListView ListView} and others.
 * 
 */
public class AdFeedListViewAdapter extends BaseAdapter implements AdFeedInterface {

    final int mAdvertisementViewId;
    final AdFeedManager mAdFeedManager;
    AdFeedListener mAdFeedListener;
    private LayoutInflater mInflater;
    private final int mItemLayoutResId;

    public AdFeedListViewAdapter(Context context, AdType adType, int itemLayoutResId, int advertisementViewId) {
        // Uses a page size of 10.
        this(context, adType, itemLayoutResId, advertisementViewId, 10);
    }

    public AdFeedListViewAdapter(final Context context, final AdType adType, final int itemLayoutResId, final int advertisementViewId, final int pageSize) {
        mItemLayoutResId = itemLayoutResId;
        mAdvertisementViewId = advertisementViewId;
        mAdFeedManager = new AdFeedManager(context, adType, pageSize);
        // Registered once here. mAdFeedListener is read when each callback fires, so
        // setAdFeedListener works before or after loading.
        mAdFeedManager.setAdFeedListener(new AdFeedListener() {
            @Override
            public void onAdError(AdError error) {
                if (mAdFeedListener != null) {
                    mAdFeedListener.onAdError(error);
                }
            }

            @Override
            public void onPageLoaded(int currentPageNumber, int totalPages) {
                if (mAdFeedListener != null) {
                    mAdFeedListener.onPageLoaded(currentPageNumber, totalPages);
                }
                notifyDataSetChanged();
            }
        });
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public void clear() {
        mAdFeedManager.clear();
        notifyDataSetChanged();
    }

    @Override
    public Ad getContent(int index) {
        return mAdFeedManager.getContent(index);
    }

    @Override
    public int getCount() {
        return getItemCount();
    }

    @Override
    public Object getItem(int position) {
        return mAdFeedManager.getContent(position);
    }

    public int getItemCount() {
        return mAdFeedManager.getItemCount();
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View itemView = convertView;

        // Only new rows are inflated, and they are not attached to the parent; recycled rows reuse
        // the ViewHolder in their tag. The item layout must hold an AdFeedItemView with
        // mAdvertisementViewId, as the holder's cast requires.
        if (itemView == null) {
            itemView = mInflater.inflate(mItemLayoutResId, parent, false);
            itemView.setTag(new ViewHolder(this, itemView));
        }

        final ViewHolder viewHolder = (ViewHolder) itemView.getTag();

        viewHolder.bind(mAdFeedManager.getItem(position), position);

        return itemView;
    }

    @Override
    public void loadFeed(AdRequest request) {
        mAdFeedManager.loadFeed(request);
        // Refreshes right away; the list is refreshed again when the manager reports the loaded
        // page.
        notifyDataSetChanged();
    }

    @Override
    public void loadNextPage() {
        // No refresh here; new rows appear when onPageLoaded calls notifyDataSetChanged.
        mAdFeedManager.loadNextPage();
    }

    @Override
    public void setAdFeedListener(AdFeedListener listener) {
        this.mAdFeedListener = listener;
    }


    /**
     * A RecyclerView.ViewHolder subclass, here used only as the tag of ListView rows.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private AdFeedItemView adView;
        final AdFeedListViewAdapter adapter;
        int position;
        AdFeedItemListener listener;

        public ViewHolder(final AdFeedListViewAdapter adapter, View view) {
            super(view);
            this.adapter = adapter;

            adView = (AdFeedItemView) view.findViewById(adapter.mAdvertisementViewId);
            listener = new AdFeedItemListener() {
                @Override
                public boolean onAdClicked(AdFeedItemView adFeedItemView) {
                    // Reads the position field when the click happens, so a recycled row maps to
                    // the ad it shows now. It returns true only when the app listener consumes the
                    // click, which stops AdFeedItemView from starting AdActivity.
                    return (ViewHolder.this.listener != null && adapter.mAdFeedListener != null && adapter.mAdFeedListener.onAdClick(adapter.mAdFeedManager.getContent(position), adFeedItemView));
                }
            };
            adView.setAdListener(listener);
        }

        public void bind(BaseAd item, int position) {
            adView.loadFrom(item);
            // Updated on every bind, so the click listener follows the row's current position.
            this.position = position;
        }
    }
}
