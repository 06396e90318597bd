package in.ubee.api.ads;

import static in.ubee.api.ads.AdsTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import in.ubee.private_.AdHelper;
import in.ubee.private_.AdTimeoutException;

/** Each AdError a failed load gives the AdView's listener. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AdErrorsTest {

    private static AdError failedLoad(AdType type) throws Exception {
        Activity activity = AdsTestSupport.host();
        AdView adView = new AdView(activity);
        adView.setType(type);
        adView.setAutoRefreshDisabled();
        activity.setContentView(adView);
        AdViewTest.Recorder recorder = new AdViewTest.Recorder();
        adView.setAdListener(recorder);
        adView.loadAd(new AdRequest());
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
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(AdError.NETWORK_NOT_AVAILABLE, failedLoad(AdType.DISPLAY_BANNER_SMALL));
    }

    @Test
    public void typeThatDoesNotFitAnAdViewIsRequestInvalid() throws Exception {
        AdsTestSupport.initSdk(true);
        assertEquals(AdError.REQUEST_INVALID, failedLoad(AdType.DISPLAY_FULLSCREEN));
    }

    @Test
    public void requestThatTimesOutIsTimeout() {
        assertEquals(AdError.TIMEOUT, AdHelper.toAdError(new AdTimeoutException("timeout", "https://ads.service.example/api/v3/ad_for", null)));
    }
}
