/*
 * Checks an AdView built from XML attributes that fills a caller's own child views with a native
 * ad, and checks how the analytics tracker behaves once ads analytics is disabled. Recorder is the
 * listener the other ads tests share: it counts ready and left-application callbacks and keeps
 * every error in order. In the native test the caller's views carry the library's ub_ ids and are
 * added before the view is attached, because attaching is what starts the load.
 */
package in.ubee.api.ads;

import static in.ubee.api.ads.AdsTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import in.ubee.android.R;
import in.ubee.android.view.AdvertisementView;
import in.ubee.api.Module;
import in.ubee.api.models.NativeAd;
import in.ubee.private_.AnalyticsTracker;
import in.ubee.private_.ImageLoader;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = AdsTestSupport.RenderingWebView.class)
public class AdViewTest {

    /** Records what the AdView tells its listener. */
    static class Recorder extends AdViewListener {
        int ready;
        int left;
        /**
         * Kept in order, so tests can compare the whole list, as the page-timeout test does
         * against a single TIMEOUT.
         */
        final List<AdError> errors = new ArrayList<>();

        @Override
        public void onAdViewReady(AdView adView) {
            ready++;
        }

        @Override
        public void onAdLeftApplication(AdView adView) {
            left++;
        }

        @Override
        public void onAdError(AdView adView, AdError error) {
            errors.add(error);
        }
    }

    /**
     * Adds a TextView with the given id to the parent and returns it, so the test can read what
     * the ad wrote into it.
     */
    private static TextView child(LinearLayout parent, int id) {
        TextView view = new TextView(parent.getContext());
        view.setId(id);
        parent.addView(view);
        return view;
    }

    @Test
    public void nativeAdDeclaredInXmlFillsTheCallersViewsAndCountsItsView() throws Exception {
        AdsTestSupport.initSdk(true);
        Activity activity = AdsTestSupport.host();
        // Attributes as an inflated layout would give them: type native_large, refresh interval 0,
        // load on attach, and a larger title style whose effect is checked against the button's
        // text size.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ubAdType, "native_large")
                .addAttribute(R.attr.ubAutoRefreshInterval, "0")
                .addAttribute(R.attr.ubLoadOnAttach, "true")
                .addAttribute(R.attr.ubTitleTextStyle, "@android:style/TextAppearance.Large")
                .build();
        AdView adView = new AdvertisementView(activity, attrs);
        LinearLayout content = new LinearLayout(activity);
        TextView title = child(content, R.id.ub_title);
        // Made clickable here, which is what lets the title take the ad's click below.
        title.setClickable(true);
        TextView button = child(content, R.id.ub_button);
        TextView offer = child(content, R.id.ub_offer);
        ImageView image = new ImageView(activity);
        image.setId(R.id.ub_image);
        content.addView(image);
        ImageView icon = new ImageView(activity);
        icon.setId(R.id.ub_icon);
        content.addView(icon);
        adView.addView(content);
        Recorder recorder = new Recorder();
        adView.setAdListener(recorder);
        assertEquals(AdType.NATIVE_LARGE, adView.getType());
        // The interval of 0 from XML turns auto refresh off.
        assertFalse(adView.isAutoRefreshEnabled());
        // Read before any ad is shown, as the baseline: the title's size must end up larger than
        // this.
        float plainTextSize = button.getTextSize();

        activity.setContentView(adView); // loads on attach, a moment later
        // 100 ms on the clock lets the delayed load on attach start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        await(() -> recorder.ready == 1 || !recorder.errors.isEmpty());
        // Comparing with an empty list prints any error by name if the load failed.
        assertEquals(List.of(), recorder.errors);

        assertTrue(adView.isLoaded());
        assertEquals("Apostila PMMG 2015", title.getText().toString());
        assertTrue(title.getTextSize() > plainTextSize);
        assertEquals("Ver oferta", button.getText().toString());
        assertEquals("R$ 49,90", offer.getText().toString());
        // The image arrives after the text, so it is awaited separately.
        await(() -> image.getDrawable() != null);
        await(() -> AdsTestSupport.serverEvents().contains("view native-1"));

        // the title, clickable in the layout, takes the ad's click
        title.performClick();
        assertEquals(1, recorder.left);
        // a later ad without an icon hides it, and the next one with an icon shows it again
        JSONObject next = new JSONObject().put("id", "native-2").put("title", "Apostila PMMG 2016");
        // loadFrom shows the given ad directly, without a request. This JSON has no icon_url.
        adView.loadFrom(new NativeAd(next, AdType.NATIVE_LARGE));
        assertEquals(View.GONE, icon.getVisibility());
        // put changes next in place, adding the icon URL, so the same object now carries an icon.
        adView.loadFrom(new NativeAd(next.put("icon_url", "https://ads.service.example/images/native-1-icon.png"), AdType.NATIVE_LARGE));
        assertEquals(View.VISIBLE, icon.getVisibility());
        // shown again at once from the bitmap cache, though an earlier load without placeholder hid the view
        image.setImageDrawable(null);
        image.setAlpha(0f);
        ImageLoader.load(image, "https://ads.service.example/images/native-1.png");
        assertNotNull(image.getDrawable());
        // A drawable and full alpha right after the call, with no await, show the bitmap came at
        // once from the cache.
        assertEquals(1f, image.getAlpha(), 0f);
    }

    @Test
    public void requestAgentIsNotLoggedWhileAdsAnalyticsIsOff() throws Exception {
        Context context = AdsTestSupport.initSdk(true);
        AnalyticsTracker tracker = AnalyticsTracker.getInstance(context);
        // as an ad load logs, off the main thread: with analytics off its request has no row (-1)
        Thread load = new Thread(() -> {
            // A first id is taken while analytics is on. Only the second, taken after disabling,
            // is passed to the log call.
            tracker.newRequestId();
            Module.ADS_ANALYTICS.disable();
            tracker.logRequestAgent(tracker.newRequestId(), "app-agent");
        });
        load.start();
        // join makes the thread's database writes visible before the query.
        load.join();
        // Opens the SDK's analytics database directly, and no row may carry a request agent.
        SQLiteDatabase db = context.openOrCreateDatabase("inlocomedia_oehkxth.db", 0, null);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "analytics", "request_agent IS NOT NULL"));
    }
}
