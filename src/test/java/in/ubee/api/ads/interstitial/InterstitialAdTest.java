/*
 * Drives one interstitial ad through its whole life: load, show, the full-screen activity opening,
 * closing it by its button, and a refused second show. The listener appends one string per
 * callback in arrival order, so the test checks the sequence by index. AdsTestSupport supplies the
 * initialised SDK, the host, the polling await and the server's recorded events. The shadowed web
 * view lets the HTML the ad loaded be read back.
 */
package in.ubee.api.ads.interstitial;

import static in.ubee.api.ads.AdsTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdsTestSupport;
import in.ubee.api.ui.views.AdWebView;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = AdsTestSupport.RenderingWebView.class)
public class InterstitialAdTest {

    @Test
    public void loadedInterstitialShowsFullScreenOnceAndClosesWithItsButton() throws Exception {
        AdsTestSupport.initSdk(true);
        // Shared with the listener below; the later index checks (ready, opened, closed, error)
        // hold only if each step delivers exactly one callback.
        final List<String> events = new ArrayList<>();
        InterstitialAd interstitial = new InterstitialAd(AdsTestSupport.host());
        interstitial.setInterstitialAdListener(new InterstitialAdListener() {
            @Override
            public void onAdReady(InterstitialAd ad) {
                events.add("ready");
            }

            @Override
            public void onAdOpened(InterstitialAd ad) {
                events.add("opened");
            }

            @Override
            public void onAdClosed(InterstitialAd ad) {
                events.add("closed");
            }

            @Override
            public void onAdError(InterstitialAd ad, AdError error) {
                events.add("error " + error);
            }
        });

        interstitial.loadAd();
        // The final check of exactly four events shows that this duplicate call produces no extra
        // ready callback.
        interstitial.loadAd(); // while it loads: no second request
        // Waits for the first callback of any kind, so a load error would show up as a failed
        // equality here rather than as a timeout.
        await(() -> !events.isEmpty());
        assertEquals("ready", events.get(0));
        assertTrue(interstitial.isLoaded());

        interstitial.show();
        // Once shown, the ad no longer counts as loaded; the started activity's intent is read
        // only after that has happened.
        await(() -> !interstitial.isLoaded());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, and "opened" is expected by the time it returns.
        ActivityController<AdActivity> screen = Robolectric.buildActivity(AdActivity.class, intent).setup();
        assertEquals("opened", events.get(1));
        AdWebView content = (AdWebView) interstitial.getContent();
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("Simulado completo PMMG"));
        // The server records a view event named after the ad; the test waits for it by string
        // match.
        await(() -> AdsTestSupport.serverEvents().contains("view fullscreen-1"));

        // The close control is the first ImageView found in the activity's decor view.
        AdsTestSupport.find(screen.get().getWindow().getDecorView(), v -> v instanceof ImageView).performClick();
        assertTrue(screen.get().isFinishing());
        // The lifecycle is driven to destroy before "closed" is checked.
        screen.pause().stop().destroy();
        assertEquals("closed", events.get(2));

        // single use
        interstitial.show();
        // A consumed ad answers a second show with an error callback instead of opening again.
        await(() -> events.size() == 4);
        assertEquals("error " + AdError.REQUEST_INVALID, events.get(3));
        // Exactly four: no second ready from the duplicate load and no second opened.
        assertEquals(4, events.size());
        assertFalse(interstitial.isLoaded());
    }
}
