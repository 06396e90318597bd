package in.ubee.api.ads.interstitial;

import android.content.Context;
import android.os.SystemClock;

import in.ubee.api.Module;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.core.AbstractAdLoader;
import in.ubee.api.ads.core.AdRequestParams;
import in.ubee.api.models.HtmlAd;
import in.ubee.api.ui.views.AdWebView;
import in.ubee.api.ui.views.AdWebViewListener;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.private_.AdHelper;
import in.ubee.private_.AnalyticsTracker;
import in.ubee.private_.CriticalErrorManager;
import in.ubee.private_.LogHelper;
import in.ubee.private_.RequestException;

import org.json.JSONObject;

/**
 * This class provides a more specific implementation of a
 * {@link in.ubee.api.ads.core.AbstractAdLoader}.
 * <p/>
 * The methods it provides are targeted towards loading
 * interstitial advertisements.
 */
public abstract class InterstitialAdLoader extends AbstractAdLoader {

  static final String TAG = LogHelper.tagFor(InterstitialAdLoader.class);

  /**
   * Set when the response arrives; used to time failures while the web view is built.
   */
  long startTime;

  /**
   * Create a new InterstitialAdLoader using the context and the requestParams.
   *
   * @param context the application context to use
   * @param requestParams the request parameters for the loader
   */
  public InterstitialAdLoader(Context context, AdRequestParams requestParams) {
    super(context, requestParams);
  }

  /**
   * This method is called when the ad content of an interstitial
   * advertisement is successfully loaded and is ready for display.
   */
  public abstract void onContentLoaded(HtmlAd ad, AdWebView content);

  @Override
  protected void onResponse(JSONObject response, final long requestId)
      throws InvalidMappingException {
    startTime = SystemClock.elapsedRealtime();

    // The cast requires createAd to return an HtmlAd for this ad type.
    HtmlAd ad = (HtmlAd) AdHelper.createAd(response, getRequestParams().getAdType());
    ad.setTimeout(requestId);

    // A cancelled loader never builds a web view.
    if (!isCancelled()) {
      postToMain(
        new Runnable() {

          @Override
          public void run() {
            try {
              // The application context keeps the WebView from holding an Activity.
              AdWebView content = new AdWebView(getContext().getApplicationContext());

              content.setAdWebViewClient(new AdWebViewListener() {

                @Override
                public void onAdPageLoaded(AdWebView view) {
                  super.onAdPageLoaded(view);

                  view.trackLoadingDuration();

                  // Posted so onContentLoaded runs after this callback returns. Cancellation is
                  // checked again because it may happen while the page loads.
                  postToMain(
                    new Runnable() {

                      @Override
                      public void run() {
                        if (!isCancelled()) {
                          onContentLoaded((HtmlAd) view.getAd(), view);
                        }
                      }
                    }
                  );
                }

                @Override
                public void onAdLoadError(AdWebView view, AdError error, String description, String failingUrl) {
                  super.onAdLoadError(view, error, description, failingUrl);

                  view.trackLoadError(error, description);
                  postError(error);
                }
              });

              content.loadAd(ad);

            } catch (Throwable t) {
              // Any failure while building or loading the view is uploaded and reported as
              // INTERNAL_ERROR, so the caller still gets a failure callback.
              CriticalErrorManager.notifyErrorUpload(TAG, t, Module.ADS, true);

              // For example, a response at 1000 ms and a failure at 1250 ms give 250 ms.
              long diff = SystemClock.elapsedRealtime() - startTime;
              AnalyticsTracker.getInstance(getContext()).logWebviewError(requestId, null, RequestException.getFormattedMessage(t), diff);

              postError(AdError.INTERNAL_ERROR);
            }
          }
        }
      );
    }
  }
}
