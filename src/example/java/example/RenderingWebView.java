/*
 * The example runs on Robolectric, whose WebView renders nothing: this shadow makes each page load end as a
 * device's engine would, with the page-loaded callbacks that the SDK's AdWebView waits for.
 */
package example;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class RenderingWebView extends ShadowWebView {
    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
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
