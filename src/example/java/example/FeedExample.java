/*
 * The example's ad feed and ads in a list, as an app pages a feed and puts ads into its own list: the feed's first
 * page and then the next (AdsExample.QuizFeed, the app's AdFeedRecyclerViewAdapter), each page's count and what
 * the feed holds at the end; then the app's list of questions with an ad row every 3 items (AdvertisementAdapter).
 * Each screen goes to target/example/.
 */
package example;

import android.database.DataSetObserver;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import guilhermecosta.br.quizconcursopmmg2015.R;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdvertisementAdapter;
import in.ubee.api.ads.feed.AdFeedListener;

final class FeedExample {

    private FeedExample() {
    }

    static void run(SdkExample s) throws Exception {
        final SdkExampleActivity app = s.app;
        final AdsExample.QuizFeed feed = new AdsExample.QuizFeed(app);
        feed.setAdFeedListener(new AdFeedListener() {
            @Override
            public void onPageLoaded(int pageNumber, int newItems) {
                app.answered("AdFeed: page " + pageNumber + ", " + newItems + " ads, " + feed.getItemCount() + " in all");
            }

            @Override
            public void onAdError(AdError error) {
                app.answered("AdFeed: onAdError " + error);
            }
        });
        RecyclerView feedList = new RecyclerView(app);
        feedList.setLayoutManager(new LinearLayoutManager(app));
        feedList.setAdapter(feed);
        app.setContentView(feedList);
        s.part("feed-page-1", () -> {
            app.asked();
            feed.loadFeed(new AdRequest());
        });
        // the user reached the end of the first page: the app asks for the next
        s.part("feed-page-2", () -> {
            app.asked();
            feed.loadNextPage();
        });
        int last = feed.getItemCount() - 1;
        app.print("AdFeed at the end: " + feed.getItemCount() + " ads, the last " + feed.getContent(last).getTitle());

        List<String> questions = new ArrayList<>();
        for (int i = 1; i <= 7; i++) {
            questions.add("Questão " + i);
        }
        final AdvertisementAdapter withAds = new AdvertisementAdapter(app,
                new ArrayAdapter<>(app, android.R.layout.simple_list_item_1, questions), R.layout.example_ad_row, 3);
        // an ad row joins the list once its ad has loaded: two of them in 7 questions
        app.asked();
        app.asked();
        withAds.registerDataSetObserver(new DataSetObserver() {
            private int rows = withAds.getCount();

            @Override
            public void onChanged() {
                if (withAds.getCount() > rows) {
                    rows = withAds.getCount();
                    app.answered("AdvertisementAdapter: an ad row joins, " + rows + " rows");
                }
            }
        });
        ListView list = new ListView(app);
        list.setAdapter(withAds);
        app.setContentView(list);
        s.await();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < withAds.getCount(); i++) {
            rows.append(i == 0 ? "" : ", ").append(withAds.getItem(i) == null ? "[ad]" : withAds.getItem(i));
        }
        app.print("AdvertisementAdapter rows: " + rows);
        s.shot("ad-list");
    }
}
