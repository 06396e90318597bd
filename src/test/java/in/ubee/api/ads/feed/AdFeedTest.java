/*
 * Covers the paged native ad feeds over RecyclerView and ListView, and the adapter that mixes ad
 * rows into an app's own list. Feed binds rows to the example layout, and Pages records each
 * page's new item count and every error. loadFeed starts from the first page, loadNextPage appends
 * the next one, and both report through onPageLoaded. Other tests check that reloading while a
 * page is loading starts over, that an untrusted key gets rows but no content, and that an offer
 * from a feed finds its nearest retails.
 */
package in.ubee.api.ads.feed;

import static in.ubee.api.ads.AdsTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.List;

import guilhermecosta.br.quizconcursopmmg2015.R;
import in.ubee.api.Ubee;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.AdView;
import in.ubee.api.ads.AdsTestSupport;
import in.ubee.api.ads.AdvertisementAdapter;
import in.ubee.api.communication.listeners.RetailsRequestListener;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.models.Ad;
import in.ubee.api.models.NativeAd;
import in.ubee.models.Retail;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AdFeedTest {

    /** The app's feed: its rows are the example's native ad item. */
    static class Feed extends AdFeedRecyclerViewAdapter {
        /**
         * perPage is the page size handed to the base adapter. The tests use 5, 4 and 3.
         */
        Feed(Context context, int perPage) {
            super(context, AdType.NATIVE_LARGE, perPage);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row layout and the id of the AdView inside it, so the base adapter places each
            // ad in that view.
            return createAdViewHolder(parent, R.layout.example_ad_feed_item, R.id.example_feed_ad);
        }
    }

    /** Records the pages and errors a feed reports. */
    static class Pages extends AdFeedListener {
        final List<Integer> newItems = new ArrayList<>();
        final List<AdError> errors = new ArrayList<>();

        @Override
        public void onPageLoaded(int pageNumber, int items) {
            // Only the item count is kept. The sequence of counts shows where the feed ran out.
            newItems.add(items);
        }

        @Override
        public void onAdError(AdError error) {
            errors.add(error);
        }
    }

    private static String titleOf(View row) {
        // The title view inside each row carries the library's ub_title id, not an id from the
        // app's R.
        return ((TextView) row.findViewById(in.ubee.android.R.id.ub_title)).getText().toString();
    }

    @Test
    public void recyclerFeedLoadsPagesUntilTheEndAndBindsItsRows() throws Exception {
        AdsTestSupport.initSdk(true);
        Activity activity = AdsTestSupport.host();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        Feed feed = new Feed(activity, 5);
        list.setAdapter(feed);
        activity.setContentView(list);
        Pages pages = new Pages();
        feed.setAdFeedListener(pages);
        List<String> inserted = new ArrayList<>();
        // Records each insertion as start+count, to check that each page is appended after the
        // last one.
        feed.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start + "+" + count);
            }
        });

        feed.loadFeed(new AdRequest());
        await(() -> pages.newItems.size() == 1);
        assertEquals(5, feed.getItemCount());
        feed.loadNextPage();
        await(() -> pages.newItems.size() == 2);
        feed.loadNextPage();
        await(() -> pages.newItems.size() == 3);
        // With pages of 5, the counts go 5, 5, 2. A fourth request past the end still reports,
        // with 0 new items.
        feed.loadNextPage(); // past the end
        await(() -> pages.newItems.size() == 4);
        assertEquals(List.of(5, 5, 2, 0), pages.newItems);
        // Insert positions follow the running totals: 0, 5, 10, then 12 for the empty page.
        assertEquals(List.of("0+5", "5+5", "10+2", "12+0"), inserted);
        assertEquals(12, feed.getItemCount());

        // Measuring and laying out makes the RecyclerView create and bind its visible rows, which
        // getChildAt then reads.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Runs any binding work posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Apostila PMMG 2015 #1", titleOf(list.getChildAt(0)));

        // Index 11 is the last of the 12 items. Its title ends in #12 because the titles count
        // from 1.
        Ad content = feed.getContent(11);
        assertEquals("Apostila PMMG 2015 #12", content.getTitle());

        // loaded again: the rows shown give way to the first page's
        feed.loadFeed(new AdRequest());
        await(() -> pages.newItems.size() == 5);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("Apostila PMMG 2015 #1", titleOf(list.getChildAt(0)));
        // clear drops every item, leaving a count of 0.
        feed.clear();
        assertEquals(0, feed.getItemCount());
    }

    @Test
    public void listFeedGivesContentOnlyToAnAppTheServerTrusts() throws Exception {
        // A key the ad service does not trust.
        AdsTestSupport.initSdk("untrusted-ads-key");
        Activity activity = AdsTestSupport.host();
        ListView list = new ListView(activity);
        AdFeedListViewAdapter feed = new AdFeedListViewAdapter(activity, AdType.NATIVE_LARGE, R.layout.example_ad_feed_item, R.id.example_feed_ad, 4);
        list.setAdapter(feed);
        activity.setContentView(list);
        Pages pages = new Pages();
        feed.setAdFeedListener(pages);

        feed.loadFeed(new AdRequest());
        await(() -> pages.newItems.size() == 1);
        assertEquals(4, feed.getCount());
        // getView with no recycled view makes a new row for position 1, and the row still shows
        // the ad's title.
        assertEquals("Apostila PMMG 2015 #2", titleOf(feed.getView(1, null, list)));
        // getContent gives null for this key, even though the row's view shows a title.
        assertNull(feed.getContent(1));
    }

    @Test
    public void feedLoadedAgainWhileTheListenersNextPageLoadsStartsOver() throws Exception {
        Context context = AdsTestSupport.initSdk(true);
        AdFeedListViewAdapter feed = new AdFeedListViewAdapter(context, AdType.NATIVE_LARGE, R.layout.example_ad_feed_item, R.id.example_feed_ad, 4);
        // The listener calls loadNextPage from inside the first page's callback, so the next page
        // is in flight when the test reloads.
        feed.setAdFeedListener(new Pages() {
            @Override
            public void onPageLoaded(int pageNumber, int items) {
                super.onPageLoaded(pageNumber, items);
                if (newItems.size() == 1) {
                    feed.loadNextPage(); // the listener asks for more at once
                }
            }
        });
        feed.loadFeed(new AdRequest());
        await(() -> feed.getCount() > 0);
        feed.loadFeed(new AdRequest()); // while the next page loads
        await(() -> feed.getCount() == 4);
        // Starting over from #1 shows the reload replaced the items rather than adding the page
        // that was in flight.
        assertEquals("Apostila PMMG 2015 #1", feed.getContent(0).getTitle());
    }

    @Test
    public void adsWithoutTheirOptionalUrlsCompare() throws Exception {
        // The JSON has no URL fields, so equals and hashCode must still agree when those are
        // absent.
        JSONObject json = new JSONObject().put("id", "native-1").put("title", "Apostila PMMG 2015");
        NativeAd ad = new NativeAd(json, AdType.NATIVE_LARGE);
        assertEquals(new NativeAd(json, AdType.NATIVE_LARGE), ad);
        assertEquals(new NativeAd(json, AdType.NATIVE_LARGE).hashCode(), ad.hashCode());
    }

    @Test
    public void anOfferFromTheFeedFindsItsNearestRetails() throws Exception {
        Context context = AdsTestSupport.initSdk(true);
        // The offer feed supplies the Ad that requestNearestRetailsByOffer is given below.
        AdFeedListViewAdapter feed = new AdFeedListViewAdapter(context, AdType.NATIVE_OFFER, R.layout.example_ad_feed_item, R.id.example_feed_ad, 3);
        Pages pages = new Pages();
        feed.setAdFeedListener(pages);
        feed.loadFeed(new AdRequest());
        await(() -> pages.newItems.size() == 1);

        List<String> heard = new ArrayList<>();
        // a point beside the second retail, at most one answer
        Ubee.requestNearestRetailsByOffer(context, feed.getContent(0), -19.9226, -43.9387, 1, new RetailsRequestListener() {
            @Override
            public void onRequestFinished(List retails) {
                // Both outcomes go into the list, so a failure appears in the final comparison
                // with its message.
                heard.add(((Retail) retails.get(0)).getId() + " of " + retails.size());
            }

            @Override
            public void onRequestFailed(UbeeAPIException error) {
                heard.add(error.getMessage());
            }
        });
        await(() -> !heard.isEmpty());
        // Id 2 in a list of size 1: the retail nearest the point, cut to the limit.
        assertEquals(List.of("2 of 1"), heard);
    }

    @Test
    public void advertisementAdapterPutsAnAdRowEveryNItems() throws Exception {
        AdsTestSupport.initSdk(true);
        Activity activity = AdsTestSupport.host();
        List<String> items = new ArrayList<>();
        for (int i = 1; i <= 7; i++) {
            items.add("Questão " + i);
        }
        ArrayAdapter<String> questions = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items);
        // One ad row after every 3 items: 7 questions give ads after questions 3 and 6, which
        // makes 9 rows once both ads are in.
        AdvertisementAdapter adapter = new AdvertisementAdapter(activity, questions, R.layout.example_ad_row, 3);
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        activity.setContentView(list);
        // the list asks for its rows; each ad row joins once its ad has loaded
        await(() -> {
            for (int i = 0; i < adapter.getCount(); i++) {
                adapter.getView(i, null, list);
            }
            return adapter.getCount() == 9;
        });
        // the screen comes back (the list takes the adapter again) and lays its rows out, handing the old ones back
        list.setAdapter(adapter);
        // Two rounds of measure, layout and notify, the second laying out with the rows the first
        // pass handed back.
        for (int pass = 0; pass < 2; pass++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 1600);
            adapter.notifyDataSetChanged();
        }
        assertEquals(9, list.getChildCount());
        assertEquals("Questão 3", ((TextView) adapter.getView(2, null, list)).getText().toString());
        // Position 3 is the first ad row, right after Questão 3, and position 4 is the next
        // question.
        assertEquals("Apostila PMMG 2015", titleOf(adapter.getView(3, null, list)));
        assertEquals("Questão 4", ((TextView) adapter.getView(4, null, list)).getText().toString());
        // The second ad row, at position 7, is an AdView.
        assertEquals(AdView.class, adapter.getView(7, null, list).getClass());

        // the app's list shrinks to 4 questions: only the ad row after the third is left
        items.subList(4, 7).clear();
        adapter.notifyDataSetChanged();
        assertEquals(5, adapter.getCount());
    }
}
