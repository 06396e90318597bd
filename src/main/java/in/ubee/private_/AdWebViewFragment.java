/*
 * Shows a URL in a JavaScript-enabled WebView, with a spinner while each page loads. The page
 * title becomes the activity title, and back presses move through the page history. newInstance
 * stores the URL under the Url argument, and onCreateView builds the views and starts loading it.
 * The pause, resume and destroy callbacks forward to the WebView, and each checks it for null
 * first.
 */
package in.ubee.private_;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AdWebViewFragment extends BaseAdFragment {
    private static final String TAG = LogHelper.tagFor(AdWebViewFragment.class);
    /**
     * Null before onCreateView, after a failed build, and after onDestroy.
     */
    private WebView webView;
    
    public static AdWebViewFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("Url", url);
        AdWebViewFragment fragment = new AdWebViewFragment();
        fragment.setArguments(args);
        
        return fragment;
    }
    
    @Override
    public boolean handleBackPressed() {
        // Back first steps through the page history; returning super's false lets the host handle
        // the press.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.handleBackPressed();
        }
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            // Final so the WebViewClient callbacks can show and hide it.
            final ProgressBar progressBar = new ProgressBar(getActivity());
            webView = new WebView(getActivity());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.GONE);
                }
                
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    // Each page title received replaces the host activity's title.
                    getActivity().setTitle(title);
                }
            });
            String url = getArguments().getString("Url");
            webView.loadUrl(url);
            // The WebView fills the frame; the spinner has no vertical gravity, so it sits
            // centered at the top.
            view = new FrameLayout(getActivity());
            ((FrameLayout) view).addView(webView);
            ((FrameLayout) view).addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_HORIZONTAL));
        } catch (Throwable ex) {
            handleError(TAG, ex);
            // A null view is returned after handleError has finished the fragment.
            view = null;
        }
        return view;
    }
    
    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
            // Clearing the field after destroy makes onPause, onResume and handleBackPressed skip
            // the WebView.
            webView = null;
        }
        
        super.onDestroy();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Pauses the page's processing while the screen is not visible. The WebView is missing
        // when onCreateView failed to build it.
        if (webView != null) {
            webView.onPause();
        }
    }
    
    @Override
    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
        super.onResume();
    }
}
