/*
 * The SDK example's ads, as an app uses them: a smart banner (HTML) and a native ad above the app's screen, an ad
 * feed in a RecyclerView (its adapter subclasses AdFeedRecyclerViewAdapter), a tap on the banner's link, and an
 * interstitial loaded and shown. Each call's answer is printed; AdsSteps follows the screens they open.
 */
package example;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import guilhermecosta.br.quizconcursopmmg2015.R;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.AdView;
import in.ubee.api.ads.AdViewListener;
import in.ubee.api.ads.feed.AdFeedListener;
import in.ubee.api.ads.feed.AdFeedRecyclerViewAdapter;
import in.ubee.api.ads.interstitial.InterstitialAd;
import in.ubee.api.ads.interstitial.InterstitialAdListener;
import in.ubee.api.models.Ad;

public final class AdsExample {

    /** The app's ad feed: each row is the example's native feed item. */
    static final class QuizFeed extends AdFeedRecyclerViewAdapter {
        QuizFeed(SdkExampleActivity app) {
            super(app, AdType.NATIVE_LARGE, 4);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createAdViewHolder(parent, R.layout.example_ad_feed_item, R.id.example_feed_ad);
        }
    }

    static AdView banner;
    static InterstitialAd interstitial;

    private AdsExample() {
    }

    /** The banner, the native ad and the feed above what the app shows. */
    public static void run(final SdkExampleActivity app) {
        AdViewListener listener = new AdViewListener() {
            @Override
            public void onAdViewReady(AdView adView) {
                app.answered("AdView " + adView.getType().getValue() + ": onAdViewReady");
            }

            @Override
            public void onAdError(AdView adView, AdError error) {
                app.answered("AdView " + adView.getType().getValue() + ": onAdError " + error);
            }

            @Override
            public void onAdLeftApplication(AdView adView) {
                app.print("AdView " + adView.getType().getValue() + ": onAdLeftApplication");
            }
        };
        ViewGroup content = (ViewGroup) app.findViewById(android.R.id.content);
        View appScreen = content.getChildAt(0);
        content.removeView(appScreen);
        LinearLayout page = new LinearLayout(app);
        page.setOrientation(LinearLayout.VERTICAL);
        banner = new AdView(app);
        banner.setType(AdType.SMART_BANNER);
        banner.setAdListener(listener);
        page.addView(banner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        AdView nativeAd = (AdView) LayoutInflater.from(app).inflate(R.layout.example_ad_row, page, false);
        nativeAd.setAdListener(listener);
        page.addView(nativeAd);
        RecyclerView feedList = new RecyclerView(app);
        feedList.setLayoutManager(new LinearLayoutManager(app));
        page.addView(feedList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 2));
        page.addView(appScreen, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        app.setContentView(page);

        app.asked();
        banner.loadAd(new AdRequest().addKeyword("concurso"));
        app.asked();
        nativeAd.loadAd();

        final QuizFeed feed = new QuizFeed(app);
        feed.setAdFeedListener(new AdFeedListener() {
            @Override
            public void onPageLoaded(int pageNumber, int newItems) {
                Ad first = feed.getContent(0);
                app.answered("AdFeed: a page of " + newItems + " ads, " + feed.getItemCount() + " in all; getContent(0): "
                        + (first == null ? "null (the app is not trusted)" : first.getTitle()));
            }

            @Override
            public void onAdError(AdError error) {
                app.answered("AdFeed: onAdError " + error);
            }
        });
        feedList.setAdapter(feed);
        app.asked();
        feed.loadFeed(new AdRequest());
    }

    /** An interstitial, loaded and shown once ready. */
    public static void showInterstitial(final SdkExampleActivity app) {
        interstitial = new InterstitialAd(app);
        interstitial.setInterstitialAdListener(new InterstitialAdListener() {
            @Override
            public void onAdReady(InterstitialAd ad) {
                app.answered("InterstitialAd: onAdReady, show()");
                ad.show();
            }

            @Override
            public void onAdOpened(InterstitialAd ad) {
                app.print("InterstitialAd: onAdOpened");
            }

            @Override
            public void onAdClosed(InterstitialAd ad) {
                app.print("InterstitialAd: onAdClosed");
            }

            @Override
            public void onAdError(InterstitialAd ad, AdError error) {
                app.answered("InterstitialAd: onAdError " + error);
            }
        });
        app.asked();
        interstitial.loadAd();
    }
}
