/*
 * Shows a notification ad's content page in a web view, for an ad kept in the fragment's arguments
 * under the key "Ad". newInstance stores the ad there, and getAdvertisement and createContentView
 * both read it back, so the fragment needs those arguments before either runs. createContentView
 * attaches a listener that closes the fragment when the page fails to load, and opens a clicked
 * URL in another activity when one can handle it. Attaching to an activity locks that activity to
 * sensor-driven portrait orientation.
 */
package in.ubee.api.ads.notification;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import in.ubee.api.Config;
import in.ubee.api.ads.AdError;
import in.ubee.api.models.BaseAd;
import in.ubee.api.models.NotificationAdData;
import in.ubee.api.profile.AppInfo;
import in.ubee.api.ui.views.AdWebView;
import in.ubee.api.ui.views.AdWebViewListener;
import in.ubee.private_.AdContentFragment;
import in.ubee.private_.SdkLogger;
import in.ubee.private_.IntentFactory;
import in.ubee.private_.LogHelper;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NotificationAdFragment extends AdContentFragment {

    public static final String TAG = LogHelper.tagFor(NotificationAdFragment.class);

    /**
     * The ad goes into the arguments bundle rather than a field because the framework restores
     * arguments when it recreates the fragment.
     */
    public static NotificationAdFragment newInstance(NotificationAdData ad) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("Ad", ad);

        NotificationAdFragment fragment = new NotificationAdFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * instances should still come from newInstance so the arguments exist.
     */
    public NotificationAdFragment() {
    }

    @Override
    public BaseAd getAdvertisement() {
        // getArguments() is null for a fragment built without newInstance, and the cast fails if
        // the stored value is not a BaseAd.
        return (BaseAd) getArguments().get("Ad");
    }

    @Override
    public View createContentView() {
        AdWebView webView = new AdWebView(getActivity());

        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);

        webView.setAdWebViewClient(new AdWebViewListener() {
            @Override
            public void onAdLoadError(AdWebView view, AdError error, String description, String failingUrl) {
                SdkLogger.warn("Notification ad display content error: " + error);
                if (Config.adsDebug) {
                    Log.w(TAG, "Notification ad display content error description: " + description);
                }

                finishFragment();
            }

            @Override
            public void onAdClicked(AdWebView view, String url) {
                // startActivity throws ActivityNotFoundException when nothing handles the intent,
                // so an unresolvable URL is only logged.
                if (AppInfo.canResolveUrl(view.getContext(), url)) {
                    if (Config.adsDebug) {
                        Log.i(TAG, "Notification content was clicked click for url: " + url);
                    }
                    Intent intent = IntentFactory.createUrlIntent(view.getContext(), url);
                    view.getContext().startActivity(intent);
                }
                else {
                    SdkLogger.info("Notification content error: No activity found to handle the url " + url);
                }
            }
        });

        // The cast holds for fragments made by newInstance, which accepts only NotificationAdData.
        webView.loadAd((NotificationAdData) getArguments().get("Ad"));

        return webView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Locks the host activity to portrait, following the sensor between normal and reversed
        // portrait.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }
}
