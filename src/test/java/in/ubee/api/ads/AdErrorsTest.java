/*
 * Maps each way an AdView load can fail to the AdError its listener receives. Most tests share one
 * path through loading and failedLoad. They set the SDK up for the case, put an AdView of the
 * given type on screen with auto refresh off, and load it. They take the first error once one
 * arrives, after checking that no ready callback came and that the view is not loaded. The two
 * timeout tests cover the banner page's load timeout and the conversion of a request timeout.
 */
package in.ubee.api.ads;

import static in.ubee.api.ads.AdsTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;
import java.util.List;

import in.ubee.api.ui.views.AdWebView;
import in.ubee.private_.AdHelper;
import in.ubee.private_.AdTimeoutException;

/** Each AdError a failed load gives the AdView's listener. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AdErrorsTest {

    /** An AdView of the type on screen, loading, with the recorder as its listener. */
    private static AdView loading(AdType type, AdViewTest.Recorder recorder) {
        Activity activity = AdsTestSupport.host();
        AdView adView = new AdView(activity);
        adView.setType(type);
        // Off so that a refresh cannot start a second load whose outcome would land in the same
        // recorder.
        adView.setAutoRefreshDisabled();
        activity.setContentView(adView);
        adView.setAdListener(recorder);
        adView.loadAd(new AdRequest());
        return adView;
    }

    private static AdError failedLoad(AdType type) throws Exception {
        AdViewTest.Recorder recorder = new AdViewTest.Recorder();
        AdView adView = loading(type, recorder);
        // Waits for any error. Only the first is returned, and any later ones are ignored.
        await(() -> !recorder.errors.isEmpty());
        assertEquals(0, recorder.ready);
        assertFalse(adView.isLoaded());
        return recorder.errors.get(0);
    }

    @Test
    public void noAdOfTheTypeIsNoFill() throws Exception {
        AdsTestSupport.initSdk(true);
        assertEquals(AdError.NO_FILL, failedLoad(AdType.DISPLAY_TILE));
    }

    @Test
    public void appWithoutAdsKeyIsUnauthorized() throws Exception {
        AdsTestSupport.initSdk(false);
        assertEquals(AdError.UNAUTHORIZED, failedLoad(AdType.DISPLAY_BANNER_SMALL));
    }

    @Test
    public void noConnectionIsNetworkNotAvailable() throws Exception {
        Context context = AdsTestSupport.initSdk(true);
        // A null active network info is how Robolectric's ConnectivityManager reports that there
        // is no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(AdError.NETWORK_NOT_AVAILABLE, failedLoad(AdType.DISPLAY_BANNER_SMALL));
    }

    @Test
    public void typeThatDoesNotFitAnAdViewIsRequestInvalid() throws Exception {
        AdsTestSupport.initSdk(true);
        assertEquals(AdError.REQUEST_INVALID, failedLoad(AdType.DISPLAY_FULLSCREEN));
    }

    @Test
    public void pageThatNeverFinishesIsTimeoutAndEndsTheLoad() throws Exception {
        AdsTestSupport.initSdk(true);
        AdViewTest.Recorder recorder = new AdViewTest.Recorder();
        AdView adView = loading(AdType.DISPLAY_BANNER_SMALL, recorder);
        await(() -> adView.getChildCount() == 1); // the banner's page is in a web view that never finishes it
        // This class installs no RenderingWebView shadow, so the page-finished callback never
        // comes. One second past the web view's timeout, the single TIMEOUT error must be reported
        // and the load ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(((AdWebView) adView.getChildAt(0)).getLoadTimeout() + 1));
        assertEquals(List.of(AdError.TIMEOUT), recorder.errors);
        assertFalse(adView.isLoading());
    }

    @Test
    public void requestThatTimesOutIsTimeout() {
        // Checks the mapping on its own: an AdTimeoutException built from a message and a URL
        // converts to TIMEOUT without any network.
        assertEquals(AdError.TIMEOUT, AdHelper.toAdError(new AdTimeoutException("timeout", "https://ads.service.example/api/v3/ad_for", null)));
    }
}
