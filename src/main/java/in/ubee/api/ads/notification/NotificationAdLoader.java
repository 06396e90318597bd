/*
 * Fetches a notification ad and gathers what it needs before handing it to the subclass through
 * onAdReady. onResponse maps the JSON into an ad. If the ad has neither a resolvable first URL nor
 * content, it posts REQUEST_INVALID. Otherwise it always requests the icon, and it loads the
 * content into a web view only when the first URL can't be resolved. Each finished piece counts
 * readyCountdown down, and reaching zero delivers the shared fields ad, bitmap and webView
 * together unless the loader was cancelled.
 */
package in.ubee.api.ads.notification;

import android.content.Context;
import android.graphics.Bitmap;

import in.ubee.api.Module;
import in.ubee.api.UbeeRequests;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.core.AbstractAdLoader;
import in.ubee.api.ads.core.AdRequestParams;
import in.ubee.api.models.NotificationAdData;
import in.ubee.api.profile.AppInfo;
import in.ubee.api.ui.views.AdWebView;
import in.ubee.api.ui.views.AdWebViewListener;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.private_.AdHelper;
import in.ubee.private_.CountdownTask;
import in.ubee.private_.CriticalErrorManager;
import in.ubee.private_.SdkLogger;
import in.ubee.private_.LogHelper;
import in.ubee.private_.RequestException;
import in.ubee.private_.ResponseListener;
import in.ubee.private_.Validator;

import org.json.JSONObject;

public abstract class NotificationAdLoader extends AbstractAdLoader {

    static final String TAG = LogHelper.tagFor(NotificationAdLoader.class);

    /**
     * Set in onResponse before the countdown is armed, so it is in place when delivery reads it.
     */
    NotificationAdData ad;
    /**
     * Assigned only when content was loaded, so onAdReady gets a null view when a resolvable URL
     * made content unnecessary.
     */
    AdWebView webView;
    /**
     * Assigned only on icon success; an icon failure goes to handleError without counting down, so
     * the count never reaches zero and onAdReady does not run.
     */
    Bitmap bitmap;

    /**
     * Fires when the count reaches zero. Delivery is skipped when the loader was cancelled.
     */
    CountdownTask readyCountdown = new CountdownTask() {
        @Override
        protected void onFinished() {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (!isCancelled()) {
                        onAdReady(ad, bitmap, webView);
                    }
                }
            });
        }
    };

    public NotificationAdLoader(Context context, AdRequestParams params) {
        super(context, params);
    }

    /**
     * Receives the ad, the downloaded icon, and the loaded content view or null when no content
     * was loaded.
     */
    public abstract void onAdReady(NotificationAdData ad, Bitmap bitmap, AdWebView view);

    @Override
    protected void onResponse(JSONObject jsonObject, long requestId) throws InvalidMappingException {
        // The cast relies on the request's ad type producing NotificationAdData.
        ad = (NotificationAdData) AdHelper.createAd(jsonObject, getRequestParams().getAdType());
        ad.setTimeout(requestId);

        String firstDlUrl = ad.getFirstDlUrl();
        String content = ad.getContent();
        // This one result both decides whether the ad is valid and whether its content must be
        // loaded.
        boolean canResolveFirstDlUrl = AppInfo.canResolveUrl(getContext(), firstDlUrl);

        // Example: a URL no app can handle plus empty content is rejected; the inner check only
        // chooses which warning to log.
        if (!canResolveFirstDlUrl && Validator.isEmpty(content)) {
            if (ad.getFirstDlUrl() != null) {
                SdkLogger.warn("No listener for the url " + ad.getFirstDlUrl());
            }
            else {
                SdkLogger.warn("The notification does not have any displayable content");
            }

            postError(AdError.REQUEST_INVALID);
        }
        else {
            // Content is only a fallback: a resolvable first URL wins. Example: resolvable URL
            // gives a count of 1; unresolvable URL with non-empty content gives 2.
            final boolean shouldLoadContent = !canResolveFirstDlUrl && !Validator.isEmpty(content);

            // Wait for the icon and, when needed, for the content page as well
            readyCountdown.setCount(shouldLoadContent ? 2 : 1);

            if (shouldLoadContent) {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // Any throwable while building or loading the view is reported and becomes
                        // INTERNAL_ERROR, instead of escaping the posted runnable.
                        try {
                            AdWebView contentView = new AdWebView(getContext());
                            contentView.setAdWebViewClient(new AdWebViewListener() {
                                @Override
                                public void onAdPageLoaded(AdWebView view) {
                                    // Stored before counting down so the view is set by the time
                                    // the count can reach zero.
                                    webView = view;
                                    readyCountdown.countDown();
                                }

                                @Override
                                public void onAdLoadError(AdWebView view, AdError error, String description, String failingUrl) {
                                    super.onAdLoadError(view, error, description, failingUrl);

                                    // A content error posts the error without counting down, so no
                                    // ready delivery follows.
                                    postError(error);
                                }
                            });

                            contentView.loadAd(ad);
                        } catch (Throwable e) {
                            CriticalErrorManager.notifyErrorUpload(TAG, e, Module.ADS, true);
                            postError(AdError.INTERNAL_ERROR);
                        }
                    }
                });
            }

            // The icon is requested in every valid case, so it always supplies one of the counts.
            UbeeRequests.getInstance(getContext()).requestBitmap(ad.getIconUrl(), new ResponseListener<Bitmap>() {
                @Override
                public void onSuccess(Bitmap response) {
                    // Stored before counting down for the same reason as the web view.
                    bitmap = response;
                    readyCountdown.countDown();
                }

                @Override
                public void onError(RequestException exception) {
                    handleError(exception);
                }
            });
        }
    }
}
