/*
 * The example's ad feed and ads in a list: a feed's first page and then the next, and the app's list of questions
 * with an ad row every 3 items (AdvertisementAdapter).
 */
package example;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import guilhermecosta.br.quizconcursopmmg2015.R;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.AdvertisementAdapter;
import in.ubee.api.ads.feed.AdFeedListViewAdapter;
import in.ubee.api.ads.feed.AdFeedListener;

final class FeedExample {

    private FeedExample() {
    }

    static void run(SdkExample s) throws Exception {
        final SdkExampleActivity app = s.app;
        // The adapter both loads the feed's ads and lists them; the ListView below shows its rows.
        final AdFeedListViewAdapter feed = new AdFeedListViewAdapter(app, AdType.NATIVE_LARGE, R.layout.example_ad_feed_item,
                R.id.example_feed_ad, 4);
        feed.setAdFeedListener(new AdFeedListener() {
            @Override
            public void onPageLoaded(int pageNumber, int newItems) {
                app.answered("AdFeed: page " + pageNumber + ", " + newItems + " ads, " + feed.getCount() + " in all");
            }

            @Override
            public void onAdError(AdError error) {
                app.answered("AdFeed: onAdError " + error);
            }
        });
        ListView feedList = new ListView(app);
        feedList.setAdapter(feed);
        app.setContentView(feedList);
        s.part("feed-page-1", () -> {
            app.asked();
            feed.loadFeed(new AdRequest());
        });
        // the user reached the end of the first page: the app asks for the next
        s.part("feed-page-2", () -> {
            app.asked();
            // Runs only after page 1 has been answered, because the previous part waited for it.
            feed.loadNextPage();
        });
        // Read after both pages, so the count covers both, and the last index is one less than it.
        int last = feed.getCount() - 1;
        app.print("AdFeed at the end: " + feed.getCount() + " ads, the last " + feed.getContent(last).getTitle());

        List<String> questions = Arrays.asList("Questão 1", "Questão 2", "Questão 3", "Questão 4", "Questão 5", "Questão 6",
                "Questão 7");
        // Wraps a plain list of 7 questions. The wrapper adds the ad rows itself, so the question
        // adapter never sees them.
        final AdvertisementAdapter withAds = new AdvertisementAdapter(app,
                new ArrayAdapter<>(app, android.R.layout.simple_list_item_1, questions), R.layout.example_ad_row, 3);
        ListView list = new ListView(app);
        list.setAdapter(withAds);
        app.setContentView(list);
        // an ad row joins the list once its ad has loaded: two of them in 7 questions
        s.device.await(() -> withAds.getCount() == 9);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < withAds.getCount(); i++) {
            // An ad row gives a null item and is printed as "[ad]"; a question row prints its
            // text.
            rows.append(i == 0 ? "" : ", ").append(withAds.getItem(i) == null ? "[ad]" : withAds.getItem(i));
        }
        app.print("AdvertisementAdapter rows: " + rows);
        s.shot("ad-list", app);
    }
}
