/*
 * Follows one banner click from start to finish. An HTML banner loads into an AdView and its click
 * link is intercepted. The click screen then opens an in-app browser screen, and coming back
 * reports the time spent away. The RenderingWebView shadow makes each page finish at once, and
 * serverEvents checks the view, click and back reports in the order the ad service received them.
 */
package in.ubee.api.ads;

import static in.ubee.api.ads.AdsTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import in.ubee.api.ui.views.AdWebView;

/**
 * With Conscrypt off, Robolectric installs no Conscrypt provider, so the SDK's HTTPS calls use the
 * JVM's own TLS.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = AdsTestSupport.RenderingWebView.class)
public class AdClickTest {

    @Test
    public void htmlBannerIsShownAndItsLinkOpensTheInAppBrowserAndReportsClickAndReturn() throws Exception {
        AdsTestSupport.initSdk(true);
        Activity activity = AdsTestSupport.host();
        AdView adView = new AdView(activity);
        adView.setType(AdType.DISPLAY_BANNER_SMALL);
        // Auto refresh is off so exactly one load happens, and the ready count stays at 1 while
        // the clock is advanced below.
        adView.setAutoRefreshDisabled();
        activity.setContentView(adView);
        AdViewTest.Recorder recorder = new AdViewTest.Recorder();
        adView.setAdListener(recorder);
        adView.loadAd();
        await(() -> recorder.ready == 1);
        // The view report is sent apart from the ready callback, so it is awaited on its own.
        await(() -> AdsTestSupport.serverEvents().contains("view banner-1"));

        AdWebView webView = (AdWebView) adView.getChildAt(0);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Curso preparatório PMMG"));
        assertEquals("banner-1", webView.getAd().getId());
        // the loaded page stopped the load timeout
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(webView.getLoadTimeout() + 1));
        assertEquals(1, recorder.ready);
        assertTrue(recorder.errors.isEmpty());
        // true means the SDK handles the click link instead of letting the web view follow it.
        // That same call reports the ad leaving the application.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "ubee://inlocomedia.com/clicks?key=banner"));
        assertEquals(1, recorder.left);
        Intent manageClick = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), manageClick.getComponent().getClassName());

        // The click screen, once set up, starts AdActivity again as the browser, so two AdActivity
        // instances stack.
        ActivityController<AdActivity> clickScreen = Robolectric.buildActivity(AdActivity.class, manageClick).setup();
        Intent browser = shadowOf(clickScreen.get()).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), browser.getComponent().getClassName());
        await(() -> AdsTestSupport.serverEvents().contains("click banner-1"));

        AdActivity browserScreen = Robolectric.buildActivity(AdActivity.class, browser).setup().get();
        // The browser's WebView is found by searching the decor view depth first for the first
        // WebView.
        WebView page = (WebView) AdsTestSupport.find(browserScreen.getWindow().getDecorView(), v -> v instanceof WebView);
        assertEquals("https://ads.service.example/landing/banner-1", shadowOf(page).getLastLoadedUrl());

        // back in the app: the time away is reported and the click screen closes
        clickScreen.pause().resume();
        await(() -> AdsTestSupport.serverEvents().stream().anyMatch(e -> e.startsWith("back banner-1 ")));
        assertTrue(clickScreen.get().isFinishing());
    }
}
