/*
 * Wraps a BaseAdapter and interleaves AdView rows into its list at a fixed interval. Ad slot
 * positions are computed from the wrapped adapter's count. getView inflates and starts an AdView
 * when a slot position is first drawn, and the slot becomes an ad row only once that view reports
 * loaded, which recounts the loaded ads and refreshes the list. Position-based methods map a
 * combined position back to a wrapped one by subtracting the loaded ad slots at or before it.
 * Data-set observers are kept by the wrapped adapter.
 */
package in.ubee.api.ads;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class AdvertisementAdapter extends BaseAdapter {

    /** Ad rows are never handed back for recycling: each slot keeps its own AdView. */
    private static final int TYPE_AD = IGNORE_ITEM_VIEW_TYPE;
    private final LayoutInflater mInflater;
    private final BaseAdapter mAdapter;
    /**
     * Number of content rows between consecutive ad slots; generateAdPositions steps through the
     * wrapped count by this value.
     */
    private final int mAdsInterval;
    private final int mAdViewLayoutId;
    /**
     * Wrapped count at the last reload; notifyDataSetChanged compares against it to decide whether
     * slots must be regenerated.
     */
    private int mListSize;
    /**
     * Combined-list positions reserved for ads, in ascending order; a slot shows content until its
     * AdView has loaded.
     */
    private List<Integer> mAdPositions;
    /**
     * Number of held AdViews that report loaded; getCount adds exactly this many rows to the
     * wrapped count.
     */
    int mAdLoadedCount;
    /**
     * AdViews keyed by combined-list position, filled lazily from getView.
     */
    final SparseArray<AdView> mAdViewsHolder;

    private AdViewListener mAdViewListener;

    public AdvertisementAdapter(final Context context, final BaseAdapter baseAdapter, final int adViewLayoutId, final int adsInterval) {
        mAdapter = baseAdapter;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAdViewLayoutId = adViewLayoutId;
        mAdsInterval = adsInterval;
        mAdPositions = new ArrayList<Integer>();
        mAdViewsHolder = new SparseArray<AdView>();
        mAdViewListener = new AdViewListener() {
            @Override
            public void onAdViewReady(final AdView adView) {
                // Every held AdView that has loaded takes its slot; a refresh of one already counted
                // adds none.
                mAdLoadedCount = 0;
                for (int i = 0; i < mAdViewsHolder.size(); i++) {
                    if (mAdViewsHolder.valueAt(i).isLoaded()) {
                        mAdLoadedCount++;
                    }
                }
                notifyDataSetChanged();
            }

            @Override
            public void onAdError(final AdView adView, final AdError adError) {

            }
        };
        // Builds the first slot list and records the wrapped count, so getCount and getView work
        // before any notification.
        reload();
    }

    /**
     * Each slot comes after adsInterval content rows and past every earlier slot, which is why
     * result.size() is added. Example: with count 10 and interval 3, x takes the values 0, 3, 6
     * and 9, giving slot positions 3, 7, 11 and 15.
     */
    private List generateAdPositions(final int adsInterval) {
        final List result = new ArrayList();
        final int count = mAdapter.getCount();

        for (int x = 0; x < count; x += adsInterval) {
            result.add(x + adsInterval + result.size());
        }

        return result;
    }

    /**
     * Loaded ad positions are returned unchanged. Otherwise the registered slots at or before the
     * position are subtracted, capped at mAdLoadedCount. Example: with slots 3, 7, 11 and 15 and
     * two ads loaded, position 9 counts slots 3 and 7, stops at the cap and maps to wrapped
     * position 7.
     */
    private int getPosition(final int position) {
        int result = position;
        if (!isAdType(result)) {
            int shift = 0;
            for (final Integer adPosition : mAdPositions) {
                if (mAdLoadedCount == shift) {
                    break;
                }
                if (adPosition <= result) {
                    shift++;
                }
            }
            result -= shift;
        }
        return result;
    }

    private boolean isAdRegisteredPosition(final int position) {
        boolean result = false;
        for (final Integer adPosition : mAdPositions) {
            if (adPosition == position) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * A position counts as an ad row only once its AdView is loaded. Until then the position shows
     * wrapped content.
     */
    private boolean isAdType(final int position) {
        final AdView adView = mAdViewsHolder.get(position);
        return adView != null && adView.isLoaded();
    }

    /**
     * The holder is keyed by list position, so the old slots' positions are looked up. Each loaded
     * view removed here is also taken off mAdLoadedCount, keeping the count in step with the holder.
     */
    private void recreateViewHash(final List adPositions, final List oldAdPositions) {
        final int count = oldAdPositions.size();
        // Old slots are dropped from index max(0, new size - 1) onward. Example: shrinking from 4
        // slots to 3 removes old indices 2 and 3, while growing from 4 to 5 removes none.
        final int offset = Math.max(0, adPositions.size() - 1);
        for (int x = offset; x < count; x++) {
            final int position = (Integer) oldAdPositions.get(x);
            final AdView adView = mAdViewsHolder.get(position);
            if (adView != null) {
                mAdViewsHolder.remove(position);
                if (adView.isLoaded()) {
                    mAdLoadedCount--;
                }
            }
        }
    }

    /**
     * Pruning must run while mAdPositions still holds the old positions. mListSize is refreshed so
     * that the next notifyDataSetChanged reloads only on a further change in count.
     */
    private void reload() {
        final List<Integer> newPositions = generateAdPositions(mAdsInterval);
        recreateViewHash(newPositions, mAdPositions);
        mListSize = mAdapter.getCount();
        mAdPositions = newPositions;
    }

    public boolean areAllItemsEnabled() {
        return mAdapter.areAllItemsEnabled();
    }

    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    public int getCount() {
        int result = 0;
        // An empty wrapped adapter yields no rows at all, so loaded ads are never shown on their
        // own.
        if (mAdapter.getCount() != 0) {
            result = mAdapter.getCount() + mAdLoadedCount;
        }
        return result;
    }

    public Object getItem(final int position) {
        Object result = null;
        // Ad rows have no data item and return null.
        if (!isAdType(position)) {
            result = mAdapter.getItem(getPosition(position));
        }
        return result;
    }

    public long getItemId(final int position) {
        long result;
        if (isAdType(position)) {
            // Ad rows report the AdView's own view id.
            result = mAdViewsHolder.get(position).getId();
        } else {
            result = mAdapter.getItemId(getPosition(position));
        }
        return result;
    }

    public int getItemViewType(final int position) {
        int result;
        if (isAdType(position)) {
            result = TYPE_AD;
        } else {
            result = mAdapter.getItemViewType(getPosition(position));
        }
        return result;
    }

    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View result;

        switch (getItemViewType(position)) {
            // A loaded ad row returns its held AdView, whatever convertView was passed.
            case TYPE_AD:
                result = mAdViewsHolder.get(position);
                break;
            default:
                // A recycled AdView is never handed to the wrapped adapter, which gets null
                // instead and builds a fresh view.
                if (convertView == null || convertView instanceof AdView) {
                    result = mAdapter.getView(getPosition(position), null, parent);
                } else {
                    result = mAdapter.getView(getPosition(position), convertView, parent);
                }

                // A slot whose ad has not loaded still shows content here, but drawing it is what
                // creates and starts its AdView. The ready listener then recounts and refreshes,
                // which turns this position into an ad row and pushes the content down by one.
                if (isAdRegisteredPosition(position)) {
                    AdView adView = mAdViewsHolder.get(position);
                    if (adView == null) {
                        adView = (AdView) mInflater.inflate(mAdViewLayoutId, null);
                        mAdViewsHolder.put(position, adView);
                    }
                    // Avoids starting a second load while one is in progress. A loaded view never
                    // reaches this point, because its position takes the TYPE_AD branch.
                    if (!adView.isLoading()) {
                        adView.setAdListener(mAdViewListener);
                        adView.loadAd();
                    }
                }
                break;
        }

        return result;
    }

    public int getViewTypeCount() {
        // One extra view type is counted once any ad has loaded, however many ads there are.
        return mAdapter.getViewTypeCount() + Math.min(1, mAdLoadedCount);
    }

    public boolean hasStableIds() {
        return mAdapter.hasStableIds();
    }

    public boolean isEmpty() {
        return mAdapter.isEmpty();
    }

    public boolean isEnabled(final int position) {
        return isAdType(position) || mAdapter.isEnabled(getPosition(position));
    }

    public void notifyDataSetChanged() {
        // Observers registered through this adapter are held by the wrapped adapter, so the
        // wrapped adapter's notification is the one that reaches them.
        super.notifyDataSetChanged();
        mAdapter.notifyDataSetChanged();
        // Slots are regenerated only when the wrapped count has changed since the last reload.
        if (mAdapter.getCount() != mListSize) {
            reload();
        }
    }

    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
        mAdapter.notifyDataSetChanged();
    }

    public void registerDataSetObserver(final DataSetObserver dataSetObserver) {
        mAdapter.registerDataSetObserver(dataSetObserver);
    }

    public void unregisterDataSetObserver(final DataSetObserver dataSetObserver) {
        mAdapter.unregisterDataSetObserver(dataSetObserver);
    }
}
