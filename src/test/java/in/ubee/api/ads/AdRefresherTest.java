/*
 * Drives an AdView's auto refresh with Robolectric's main-looper clock. Through the ready count it
 * checks that a refresh fires only after a full interval of visible, resumed time. One long test
 * walks the cases in order: paused, hidden, detached and attached again, loaded while hidden, and
 * finally disabled. Each step starts from the count and the timer the previous step left, so the
 * steps cannot be reordered on their own.
 */
package in.ubee.api.ads;

import static in.ubee.api.ads.AdsTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = AdsTestSupport.RenderingWebView.class)
public class AdRefresherTest {

    /**
     * Advances the main looper's clock and runs every task that falls due on the way, which is how
     * the refresh timer fires.
     */
    private static void passSeconds(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void refreshWaitsWhilePausedOrHiddenAndResumesWithTheTimeLeft() throws Exception {
        AdsTestSupport.initSdk(true);
        Activity activity = AdsTestSupport.host();
        AdView adView = new AdView(activity);
        adView.setType(AdType.DISPLAY_BANNER_SMALL);
        // With the minimum interval the clock jumps stay short. Every step size below is a
        // multiple or a fraction of it.
        adView.setAutoRefreshInterval(AdView.AUTO_REFRESH_INTERVAL_MIN);
        activity.setContentView(adView);
        AdViewTest.Recorder recorder = new AdViewTest.Recorder();
        adView.setAdListener(recorder);
        adView.loadAd();
        await(() -> recorder.ready == 1);
        long interval = AdView.AUTO_REFRESH_INTERVAL_MIN;

        // paused with a third of the interval gone: nothing while paused, the rest after onResume
        passSeconds(interval / 3);
        adView.onPause();
        passSeconds(interval * 3);
        assertEquals(1, recorder.ready);
        adView.onResume();
        // Integer division is used the same way on both sides, so the sum stays exact. With a 30 s
        // interval, 10 s pass before the pause and 19 s after resuming, which is one second short
        // of a refresh. The next second completes it.
        passSeconds(interval - interval / 3 - 1);
        assertEquals(1, recorder.ready);
        passSeconds(1);
        // Awaited rather than asserted, because the refresh's request runs on the SDK's own
        // threads.
        await(() -> recorder.ready == 2);

        // hidden: no refresh until it is shown again
        adView.setVisibility(View.GONE);
        passSeconds(interval * 3);
        assertEquals(2, recorder.ready);
        adView.setVisibility(View.VISIBLE);
        passSeconds(interval);
        await(() -> recorder.ready == 3);

        // detached and attached again while the screen stays resumed: the refresh goes on
        activity.setContentView(new View(activity));
        activity.setContentView(adView);
        passSeconds(interval);
        await(() -> recorder.ready == 4);

        // loaded while hidden and shown with part of the interval left: the refresh waits for the spacing between
        // requests, and a pause still holds it
        passSeconds(interval / 3);
        adView.setVisibility(View.GONE);
        passSeconds(interval);
        adView.loadAd();
        await(() -> recorder.ready == 5);
        adView.setVisibility(View.VISIBLE);
        passSeconds(interval - interval / 3);
        adView.onPause();
        passSeconds(interval * 3);
        // Three intervals paused, and no load may have started.
        assertFalse(adView.isLoading());
        adView.onResume();

        // disabled: no more refreshes
        adView.setAutoRefreshDisabled();
        passSeconds(interval * 3);
        // Disabling stops the timer: the count stays at the 5 reached by the manual load.
        assertEquals(5, recorder.ready);
    }
}
