package in.ubee.api.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.concurrent.TimeUnit;

import in.ubee.api.Config;
import in.ubee.api.UbeeRequests;
import in.ubee.api.ads.AdError;
import in.ubee.api.models.BaseAd;
import in.ubee.api.models.HtmlAd;
import in.ubee.api.models.NotificationAdData;
import in.ubee.private_.AdNetworkException;
import in.ubee.private_.AnalyticsTracker;
import in.ubee.private_.CriticalErrorManager;
import in.ubee.private_.DependencyChecker;
import in.ubee.private_.LogHelper;
import in.ubee.private_.NetworkUtils;
import in.ubee.private_.RequestException;
import in.ubee.private_.ResponseListener;
import in.ubee.private_.StopWatch;
import in.ubee.private_.ThreadDispatcher;
import in.ubee.private_.TimeoutTimer;

/**
 * WebView for UI Ads.
 */
public class AdWebView extends WebView {

    /**
     * Tag shared by every log line of this view; logging only happens when Config.adsDebug is set.
     */
    public static final String LOG_TAG = LogHelper.tagFor(AdWebView.class);
    /**
     * May be null. Every callback checks it, so a view without a listener still loads but reports
     * nothing.
     */
    AdWebViewListener adListener;
    /**
     * Guards a single load. It is scheduled per load, cancelled on any error, and read to drop
     * page-finished and HTML callbacks that arrive after the timeout.
     */
    TimeoutTimer pageTracker;
    BaseAd ad;
    StopWatch loadTimer = null;

    @SuppressLint("NewApi")
    public AdWebView(Context context) {
        super(context);

        // Below API 19 the view is drawn in a software layer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        if (Config.adsDebug) {
            // setWebContentsDebuggingEnabled exists only from KitKat (API 19). It is static and
            // applies to every WebView in the process, not just this one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setWebContentsDebuggingEnabled(true);
            }
        }

        // Transparent so the host layout shows behind ads that do not paint their own background.
        setBackgroundColor(Color.TRANSPARENT);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        getSettings().setAppCachePath(context.getCacheDir().getAbsolutePath());
        getSettings().setAppCacheEnabled(true);
        getSettings().setAllowFileAccess(false);
        getSettings().setUseWideViewPort(true);
        setHorizontalScrollBarEnabled(false);
        setHorizontalScrollbarOverlay(false);
        setVerticalScrollBarEnabled(false);
        setVerticalScrollbarOverlay(false);
        getSettings().setSupportZoom(false);

        pageTracker = new TimeoutTimer();

        setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // A finished page counts only while the timeout is still pending, and stops it. After
                // a timeout or a load error the finish is not reported.
                if (pageTracker.cancel() && adListener != null) {
                    adListener.onAdPageLoaded(AdWebView.this);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Restarted on every page start, so getLoadingDuration measures from the latest
                // start, not from loadAd.
                loadTimer = new StopWatch();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Every WebView error also cancels the timeout and stops loading, through
                // notifyLoadError.
                notifyLoadError(mapErrorCode(errorCode), description, failingUrl);
            }

            // Any navigation out of the loaded page is treated as an ad click. With no listener
            // this returns false and the WebView follows the url itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = false;
                if (adListener != null) {
                    adListener.onAdClicked(AdWebView.this, url);
                    if (Config.adsDebug) {
                        Log.i(LOG_TAG, "Performing click for ad " + ad);
                    }
                    result = adListener.shouldOverrideAdUrl(view, url);
                }
                return result;
            }
        });
    }

    /**
     * Maps WebViewClient error codes to AdError. SSL handshake and connect failures both count as
     * network issues. Any unlisted code, e.g. ERROR_HOST_LOOKUP, becomes INTERNAL_ERROR.
     */
    private AdError mapErrorCode(int errorCode) {
        AdError result;
        switch (errorCode) {
            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
            case WebViewClient.ERROR_CONNECT:
                result = AdError.NETWORK_NOT_AVAILABLE;
                break;

            case WebViewClient.ERROR_AUTHENTICATION:
                result = AdError.UNAUTHORIZED;
                break;

            case WebViewClient.ERROR_TIMEOUT:
                result = AdError.TIMEOUT;
                break;

            default:
                result = AdError.INTERNAL_ERROR;
                break;
        }

        return result;
    }

    final void notifyLoadError(final AdError error, final String description, final String extra) {
        if (Config.adsDebug) {
            Log.w(LOG_TAG, "AdWebView load error: " + description);
        }

        // Cancelled before dispatching, so a pending timeout cannot report a second error for the
        // same load.
        pageTracker.cancel();

        // Posted to the main thread because this is also reached from the timeout and request
        // callbacks. WebView methods such as stopLoading must run on the UI thread.
        ThreadDispatcher.runOnMain(new Runnable() {
            @Override
            public void run() {
                stopLoading();
                if (adListener != null) {
                    adListener.onAdLoadError(AdWebView.this, error, description, extra);
                }
            }
        });
    }

    /**
     * <p>Called when an exception is thrown while loading the UI ad. Unhandled errors are also
     * reported as critical errors.</p>
     *
     * @param e        The {@link Throwable} thrown while loading the ad
     * @param adSource The source of the ad
     */
    private void handleLoadException(Throwable e, String adSource) {
        // Unhandled errors are also sent to CriticalErrorManager and always map to INTERNAL_ERROR.
        if (RequestException.isUnhandledError(e)) {
            CriticalErrorManager.notifyError("AdWebView", e);
            notifyLoadError(AdError.INTERNAL_ERROR, RequestException.getFormattedMessage(e), adSource);
        } else {

            AdError error;
            if (e instanceof AdNetworkException) { // treated as network issues inside of AdWebView
                error = AdError.NETWORK_NOT_AVAILABLE;
            } else {
                error = AdError.INTERNAL_ERROR;
            }

            notifyLoadError(error, RequestException.getFormattedMessage(e), adSource);
        }
    }

    /**
     * Validate the basic requirements to load an ad inside of a WebView
     *
     * @param ad The {@link BaseAd} that will be loaded
     * @return true if all requirements are met, false otherwise
     */
    private boolean validateAd(BaseAd ad) {
        // Checked in this order, and only the first failing rule is reported. Each failure reaches
        // the listener through notifyLoadError and returns false.
        if (!DependencyChecker.isUiThread()) {
            notifyLoadError(AdError.INTERNAL_ERROR, "LoadAd must be called on the MainThread", null);
        } else if (ad == null) {
            notifyLoadError(AdError.INTERNAL_ERROR, "Missing Ad on AdWebView", null);
        } else if (ad.getType() == null) {
            notifyLoadError(AdError.INTERNAL_ERROR, "Missing AdType on AdWebView", null);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Loads the content on the main thread with a load timeout. An http(s) url is first requested
     * to get the HTML page, which is then loaded with the url as base url; any other value is
     * loaded as the HTML itself.
     *
     * @param url the http(s) url or the preloaded html to be loaded on this webview
     */
    private void loadUrlAsync(final String url) {
        ThreadDispatcher.runOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    final boolean isRemote = DependencyChecker.isHttpUrl(url);
                    // Scheduled before the HTML request, so the timeout of getLoadTimeout()
                    // seconds covers both fetching and rendering.
                    pageTracker.schedule(new Runnable() {
                        @Override
                        public void run() {
                            notifyLoadError(AdError.TIMEOUT, "Request timeout", "");
                        }
                    }, getLoadTimeout(), TimeUnit.SECONDS);
                    ResponseListener<String> responseListener = new ResponseListener<String>() {
                        @Override
                        public void onError(RequestException error) {
                            handleLoadException(error, url);
                        }

                        @Override
                        public void onSuccess(String output) {
                            onHtmlReceived(output);
                        }

                        // Reposted to the main thread because the request callback may arrive on
                        // another thread. loadDataWithBaseURL needs the UI thread.
                        public void onHtmlReceived(final String html) {
                            ThreadDispatcher.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Once the timeout has fired, its error was already
                                        // reported, so late HTML is dropped without a second
                                        // callback.
                                        if (!pageTracker.isExpired()) {
                                            if (Config.adsDebug) {
                                                if (isRemote) {
                                                    Log.d(LOG_TAG, "Loading AdWebView with url: " + url);
                                                } else {
                                                    Log.d(LOG_TAG, "Loading AdWebView with preloaded html: " + html);
                                                }
                                            }
                                            // Checked even for preloaded HTML, so an offline
                                            // device always fails with NETWORK_NOT_AVAILABLE.
                                            if (!NetworkUtils.isConnected(getContext())) {
                                                notifyLoadError(AdError.NETWORK_NOT_AVAILABLE, "Network unavailable", "");
                                            } else {
                                                loadTimer = new StopWatch();
                                                // Relative links in fetched HTML resolve against the
                                                // remote url. Preloaded HTML gets a null base.
                                                loadDataWithBaseURL(isRemote ? url : null, html, "text/html", "UTF-8", null);
                                            }
                                        }
                                    } catch (Throwable t) {
                                        handleLoadException(t, url);
                                    }
                                }
                            });
                        }
                    };

                    if (isRemote) {
                        UbeeRequests.getInstance(getContext()).requestHtml(url, responseListener);
                    } else {
                        // Runs synchronously, but onHtmlReceived still posts the load to the main
                        // thread.
                        responseListener.onSuccess(url); // if not remote, the value is the preloaded html
                    }

                } catch (Throwable t) {
                    handleLoadException(t, url);
                }
            }
        });
    }

    /**
     * Called to track the time spent on loading the webview content.
     */
    public void trackLoadingDuration() {
        // Does nothing without an ad. The duration is 0 if no page has started.
        if (ad != null) {
            AnalyticsTracker.getInstance(getContext()).logWebviewDuration(ad.getTimeout(), getLoadingDuration());
        }
    }

    public void trackLoadError(AdError error, String extra) {
        if (ad != null) {
            AnalyticsTracker.getInstance(getContext()).logWebviewError(ad.getTimeout(), error,
                    extra,
                    getLoadingDuration());
        }
    }

    /**
     * Load an {@link HtmlAd} inside a {@link android.webkit.WebView }
     *
     * @param ad the {@link HtmlAd} that should be loaded for display
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void loadAd(HtmlAd ad) {
        // Stored before validation, so getAd and the tracking methods see this ad even when the
        // load is rejected.
        this.ad = ad;
        if (validateAd(ad)) {
            // Set before loading so the page runs with this ad's JavaScript setting.
            getSettings().setJavaScriptEnabled(ad.isUsesJs());
            // Content is either an http(s) url or the HTML itself; loadUrlAsync tells them apart.
            loadUrlAsync(ad.getContent()); // loadUrlAsync is internal
        }
    }

    /**
     * Load a {@link NotificationAdData} inside a {@link android.webkit.WebView }
     *
     * @param notificationAd the {@link NotificationAdData} that should be loaded
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void loadAd(NotificationAdData notificationAd) {
        this.ad = notificationAd;
        if (validateAd(notificationAd)) {
            getSettings().setJavaScriptEnabled(notificationAd.isUsesJs());
            loadUrlAsync(notificationAd.getContent()); // loadUrlAsync is internal
        }
    }

    /**
     * Bypasses the overridden loadUrl: no timeout, no listener callbacks, no HTML fetch.
     */
    public void loadUrlDirect(String url) {
        super.loadUrl(url); // direct loadUrl call
    }

    public BaseAd getAd() {
        return ad;
    }

    /**
     * Seconds: 10 by default, 15 for full-screen ads, 25 for notification ads. Full-screen is
     * checked first. Requires the ad's type to be non-null.
     */
    public long getLoadTimeout() {
        long timeout = 10;

        if (getAd() != null) {
            if (getAd().getType().isFullScreen()) {
                timeout = 15;
            } else if (getAd().getType().isNotification()) {
                timeout = 25;
            }
        }

        return timeout;
    }

    public long getLoadingDuration() {
        return loadTimer != null ? loadTimer.elapsed() : 0;
    }

    /**
     * <strong>Do not call</strong> this method directly on a {@link AdWebView} instance. Instead, call {@link #loadAd(NotificationAdData)}, {@link #loadAd(HtmlAd)} or any other relevant method.
     * Urls starting with "javascript" are loaded directly, any other value through the asynchronous load.
     *
     * @param url the url to be loaded on this webview
     */
    @Override
    public void loadUrl(String url) {
        // javascript urls run in the current page immediately. Everything else gets the timeout,
        // connectivity check and listener callbacks.
        if (url.startsWith("javascript")) {
            loadUrlDirect(url);
        } else {
            loadUrlAsync(url);
        }
    }

    public void setAdWebViewClient(AdWebViewListener client) {
        // Passing null stops click and error reporting, and lets clicked links load inside the
        // view.
        this.adListener = client;
    }
}
