/*
 * The SDK example's ads, as an app uses them: a smart banner (HTML) and a native ad in its screen, a click on the
 * banner, an ad feed in a RecyclerView (its adapter subclasses AdFeedRecyclerViewAdapter), ad rows put between the
 * app's own list items (AdvertisementAdapter), and an interstitial shown and closed. What each call gives is said
 * through the example's Host.
 */
package example;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import guilhermecosta.br.quizconcursopmmg2015.R;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.AdView;
import in.ubee.api.ads.AdViewListener;
import in.ubee.api.ads.AdvertisementAdapter;
import in.ubee.api.ads.feed.AdFeedListener;
import in.ubee.api.ads.feed.AdFeedRecyclerViewAdapter;
import in.ubee.api.ads.interstitial.InterstitialAd;
import in.ubee.api.ads.interstitial.InterstitialAdListener;
import in.ubee.api.models.Ad;

public final class AdsExample {

    /** What the example's driver does for it: log a line, write a screen, let time pass, open what was started. */
    public interface Host {
        void say(String line);

        void shot(String name, Activity activity) throws Exception;

        void await(BooleanSupplier condition) throws Exception;

        /** The user taps a link in the web view. */
        void tapLink(android.webkit.WebView view, String url);

        /** The activity the last startActivity call opened, launched (the driver logs where it goes); null when none. */
        Activity launchStarted() throws Exception;
    }

    /** The app's ad feed: each row is the example's native feed item. */
    static final class QuizFeed extends AdFeedRecyclerViewAdapter {
        QuizFeed(Activity activity) {
            super(activity, AdType.NATIVE_LARGE, 4);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createAdViewHolder(parent, R.layout.example_ad_feed_item, R.id.example_feed_ad);
        }
    }

    private AdsExample() {}

    public static void run(Activity activity, final Host host) throws Exception {
        final List<String> events = new ArrayList<>();
        AdViewListener listener = new AdViewListener() {
            @Override
            public void onAdViewReady(AdView adView) {
                events.add(adView.getType() + " ready");
                host.say("AdView " + adView.getType() + ": onAdViewReady");
            }

            @Override
            public void onAdError(AdView adView, AdError error) {
                events.add(adView.getType() + " " + error);
                host.say("AdView " + adView.getType() + ": onAdError " + error);
            }

            @Override
            public void onAdLeftApplication(AdView adView) {
                host.say("AdView " + adView.getType() + ": onAdLeftApplication");
            }
        };

        // a banner and a native ad on the app's screen
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        AdView banner = new AdView(activity);
        banner.setType(AdType.SMART_BANNER);
        banner.setAdListener(listener);
        page.addView(banner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        AdView nativeAd = (AdView) LayoutInflater.from(activity).inflate(R.layout.example_ad_row, page, false);
        nativeAd.setAdListener(listener);
        page.addView(nativeAd);
        RecyclerView feedList = new RecyclerView(activity);
        feedList.setLayoutManager(new LinearLayoutManager(activity));
        page.addView(feedList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        activity.setContentView(page);

        banner.loadAd(new AdRequest().addKeyword("concurso"));
        nativeAd.loadAd();
        host.await(() -> events.size() >= 2);

        // the feed below them, two pages
        final QuizFeed feed = new QuizFeed(activity);
        final List<Integer> pages = new ArrayList<>();
        feed.setAdFeedListener(new AdFeedListener() {
            @Override
            public void onPageLoaded(int pageNumber, int newItems) {
                pages.add(newItems);
                host.say("AdFeed: page " + pages.size() + " with " + newItems + " ads (" + feed.getItemCount() + " in all)");
            }

            @Override
            public void onAdError(AdError error) {
                host.say("AdFeed: onAdError " + error);
            }
        });
        feedList.setAdapter(feed);
        feed.loadFeed(new AdRequest());
        host.await(() -> pages.size() == 1);
        feed.loadNextPage();
        host.await(() -> pages.size() == 2);
        Ad content = feed.getContent(0);
        host.say("AdFeed.getContent(0): " + (content == null ? "null (the app is not trusted)" : content.getTitle()));
        host.shot("ads-banner-native-feed", activity);

        // the banner's link tapped: the SDK handles the click, then opens the ad's page in its browser
        host.tapLink((android.webkit.WebView) banner.getChildAt(0), "ubee://inlocomedia.com/clicks?key=banner");
        Activity click = host.launchStarted();
        Activity browser = host.launchStarted();
        if (browser != null) {
            host.shot("ad-page", browser);
            browser.finish();
        }
        if (click != null) {
            click.finish();
        }

        // ad rows between the app's own questions
        List<String> questions = new ArrayList<>();
        for (int i = 1; i <= 7; i++) {
            questions.add("Questão " + i);
        }
        ListView list = new ListView(activity);
        final AdvertisementAdapter withAds = new AdvertisementAdapter(activity,
                new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, questions), R.layout.example_ad_row, 3);
        list.setAdapter(withAds);
        activity.setContentView(list);
        host.await(() -> withAds.getCount() > questions.size());
        host.say("AdvertisementAdapter: " + questions.size() + " questions, " + withAds.getCount() + " rows");
        host.shot("ads-in-list", activity);

        // an interstitial: loaded, shown full screen, closed with its button
        final List<String> interstitialEvents = new ArrayList<>();
        InterstitialAd interstitial = new InterstitialAd(activity);
        interstitial.setInterstitialAdListener(new InterstitialAdListener() {
            @Override
            public void onAdReady(InterstitialAd ad) {
                interstitialEvents.add("ready");
                host.say("InterstitialAd: onAdReady");
            }

            @Override
            public void onAdOpened(InterstitialAd ad) {
                interstitialEvents.add("opened");
                host.say("InterstitialAd: onAdOpened");
            }

            @Override
            public void onAdClosed(InterstitialAd ad) {
                interstitialEvents.add("closed");
                host.say("InterstitialAd: onAdClosed");
            }

            @Override
            public void onAdError(InterstitialAd ad, AdError error) {
                interstitialEvents.add("error");
                host.say("InterstitialAd: onAdError " + error);
            }
        });
        interstitial.loadAd();
        host.await(() -> !interstitialEvents.isEmpty());
        if (interstitial.isLoaded()) {
            interstitial.show();
            host.await(() -> !interstitial.isLoaded());
            Activity screen = host.launchStarted();
            host.shot("interstitial", screen);
            closeButton(screen.getWindow().getDecorView()).performClick();
            host.say("InterstitialAd: close button tapped, screen finishing: " + screen.isFinishing());
        }
    }

    /** The close button the SDK puts over the interstitial: its only image view. */
    private static android.view.View closeButton(android.view.View view) {
        if (view instanceof android.widget.ImageView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.view.View found = closeButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
