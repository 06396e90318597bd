/*
 * The SDK example's ads, as an app uses them: a smart banner (HTML) and a native ad, a tap on the banner's link (the
 * click screen and the ad's page in the in-app browser, then back in the app), and an interstitial shown and closed.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import guilhermecosta.br.quizconcursopmmg2015.R;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.AdView;
import in.ubee.api.ads.AdViewListener;
import in.ubee.api.ads.AdsTestSupport;
import in.ubee.api.ads.interstitial.InterstitialAd;
import in.ubee.api.ads.interstitial.InterstitialAdListener;

final class AdsExample {

    private AdsExample() {
    }

    /**
     * Replaces the app's content with a page holding two ads, then drives load, click and
     * interstitial in that order. The part waits only for replies counted by app.asked().
     */
    static void run(SdkExample s) throws Exception {
        final SdkExampleActivity app = s.app;
        // the device has been up a while (an AdView spaces its loads from boot time on)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // A single listener serves both AdViews. Ready and error call answered(), which matches
        // the asked() made before each load. Leaving the app only prints, because it answers no
        // call and must not lower the count.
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
        LinearLayout page = new LinearLayout(app);
        page.setOrientation(LinearLayout.VERTICAL);
        AdView banner = new AdView(app);
        banner.setType(AdType.SMART_BANNER);
        banner.setAdListener(listener);
        page.addView(banner);
        // The row is inflated against the page so its layout params fit, but it is not attached,
        // so it is added by hand. Its ad type comes from the layout, not from a setType call.
        AdView nativeAd = (AdView) LayoutInflater.from(app).inflate(R.layout.example_ad_row, page, false);
        nativeAd.setAdListener(listener);
        page.addView(nativeAd);
        app.setContentView(page);
        s.part("ads", () -> {
            // asked() comes before each load, so the count already covers the call when its answer
            // arrives; with two loads the part waits until pending falls from 2 to 0.
            app.asked();
            banner.loadAd(new AdRequest().addKeyword("concurso"));
            app.asked();
            nativeAd.loadAd();
        });

        String link = "ubee://inlocomedia.com/clicks?key=banner";
        app.print("banner link tapped: " + link);
        // The banner's first child is taken to be the WebView holding its HTML; the cast fails if
        // it is anything else.
        WebView bannerPage = (WebView) banner.getChildAt(0);
        // The WebViewClient is called directly, as a tap on the link would call it, so the SDK
        // itself handles the click URL.
        shadowOf(bannerPage).getWebViewClient().shouldOverrideUrlLoading(bannerPage, link);
        // The click screen is started from the application and the browser from the click screen,
        // so each launchStarted call reads the intent from the context that started it.
        ActivityController<Activity> click = s.launchStarted(app);
        ActivityController<Activity> browser = s.launchStarted(click.get());
        s.shot("ad-page", browser.get());
        browser.pause().stop().destroy();
        click.pause().resume(); // back in the app: the time away is reported

        InterstitialAd interstitial = new InterstitialAd(app);
        // onAdReady calls show() itself, so the interstitial opens straight after loading without
        // the test asking for it.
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
        // The part waits only for ready or error; opened and closed print but are not counted.
        s.part("interstitial-loaded", () -> {
            app.asked();
            interstitial.loadAd();
        });
        // show() starts its screen from the application context, so that is where the intent is
        // read.
        ActivityController<Activity> screen = s.launchStarted(app.getApplication());
        s.shot("interstitial", screen.get());
        // The first ImageView in the screen's view tree is tapped as the close button; the next
        // line reports whether that tap finished the activity.
        AdsTestSupport.find(screen.get().getWindow().getDecorView(), v -> v instanceof ImageView).performClick();
        app.print("interstitial close button tapped: finishing " + screen.get().isFinishing());
        // The screen is torn down either way, so it does not outlive the example.
        screen.pause().stop().destroy();
    }
}
