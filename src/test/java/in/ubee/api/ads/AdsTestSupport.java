/*
 * Shared setup for the ads tests. initSdk puts the SDK back to a fresh state, grants the
 * manifest's permissions, initialises with or without an ads key, and runs the clock for a minute.
 * host gives an activity to place views in. await polls a condition while turning the main looper
 * and fails after 30 seconds of wall time. find searches a view tree depth first, and serverEvents
 * reads the reports the ad service received. The two shadows make the device report Play services
 * as present and make web views finish every page at once.
 */
package in.ubee.api.ads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import in.ubee.api.Ubee;
import in.ubee.api.UbeeOptions;
import in.ubee.api.location.LocationTestRule;

/**
 * What the ads tests share: the SDK set up as an app does it, a host activity; and what the tests, the start and the
 * SDK's example share: waiting and finding a view.
 */
public final class AdsTestSupport {

    /** The ads key the stand-in ad service trusts. */
    public static final String ADS_KEY = "example-ads-key";

    private AdsTestSupport() {}

    /**
     * Sets the SDK up as an app's start does, with the permissions its manifest asks for. Each test is a fresh
     * app process: the SDK's process state is put back first.
     */
    public static Context initSdk(boolean withAdsKey) {
        // true uses ADS_KEY, which the ad service accepts. false passes null, so no key is set.
        return initSdk(withAdsKey ? ADS_KEY : null);
    }

    /** @param adsKey the app's ads key, or null for an app without one */
    public static Context initSdk(String adsKey) {
        try {
            // Runs before Ubee.init so this test's initialisation does not mix with state left by
            // an earlier test. A reflection failure aborts the test.
            LocationTestRule.reset();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET,
                android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.ACCESS_WIFI_STATE,
                android.Manifest.permission.CHANGE_WIFI_STATE);
        UbeeOptions options = UbeeOptions.newInstance(context);
        if (adsKey != null) {
            // The secret is set only together with a key. Without a key the options carry no ads
            // credentials, and the unauthorized test relies on that.
            options.setAdsKey(adsKey, "example-ads-secret");
        }
        Ubee.init(context, options);
        // the device has been up a while (an AdView spaces its loads from boot time on)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1));
        return context;
    }

    public static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper until the condition holds, while the SDK's threads talk to the stand-in. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        await(Duration.ZERO, condition);
    }

    /** The same, the device's clock running the given time a turn. */
    public static void await(Duration turn, BooleanSupplier condition) throws InterruptedException {
        // The 30-second limit counts wall-clock time, not the looper's clock, since the SDK's
        // requests run on real threads.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // With Duration.ZERO this runs only tasks already due. A longer turn also advances the
            // fake clock each round.
            shadowOf(Looper.getMainLooper()).idleFor(turn);
            // The sleep gives the SDK's threads time to post their results before the next check.
            Thread.sleep(20);
        }
    }

    /** The first view of the tree (the root included) that matches, or null. */
    public static View find(View view, Predicate<View> match) {
        // Pre-order: a matching parent wins over its children, and earlier children over later
        // ones.
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The reports the stand-in ad service received ("view ID", "click ID", "back ID MS"), in order. */
    @SuppressWarnings("unchecked")
    public static java.util.List<String> serverEvents() {
        try {
            // the stand-in runs outside the Robolectric sandbox, so its class is the system class loader's
            return (java.util.List<String>) ClassLoader.getSystemClassLoader().loadClass("AdsServer").getMethod("events").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device has Google Play services, as a phone with the Play Store does (Robolectric has none). */
    @Implements(className = "com.google.android.gms.common.GooglePlayServicesUtil")
    public static class PlayServicesPresent {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            return 0; // ConnectionResult.SUCCESS
        }
    }

    /** A WebView whose engine renders whatever it is given: the page-loaded callbacks follow each load. */
    @Implements(WebView.class)
    public static class RenderingWebView extends ShadowWebView {
        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            // Firing the client's page-loaded callbacks on every load lets the SDK's page-finished
            // handling run, such as stopping the load timeout.
            performSuccessfulPageLoadClientCallbacks();
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }

        @Implementation
        @Override
        protected void loadUrl(String url) {
            performSuccessfulPageLoadClientCallbacks();
            super.loadUrl(url);
        }
    }
}
