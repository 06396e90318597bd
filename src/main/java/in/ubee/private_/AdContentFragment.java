/*
 * Abstract base for fragments that show an ad's content full screen with a close button and record
 * one impression for it. Subclasses supply the ad and the content view. onCreate wraps the ad in
 * an AdVisualizer and restores its state, so an impression already reported is not sent again
 * after recreation. onCreateView centers the content, sized by the ad's type, under a close button
 * and then registers the visualization. Missing pieces or any error finish the host activity.
 */
package in.ubee.private_;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import in.ubee.android.R;
import in.ubee.api.Config;
import in.ubee.api.models.BaseAd;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class AdContentFragment extends BaseAdFragment {
    private static final String TAG = LogHelper.tagFor(AdContentFragment.class);
    
    /**
     * Null when getAdvertisement returned null or onCreate failed, and null again after onDestroy.
     */
    private AdVisualizer visualizer;
    
    public abstract BaseAd getAdvertisement();
    
    public abstract View createContentView();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            BaseAd advertisement = getAdvertisement();
            if (advertisement != null) {
                visualizer = new AdVisualizer(advertisement);
                if (savedInstanceState != null) {
                    visualizer.restoreState(savedInstanceState);
                }
            }
        } catch (Throwable ex) {
            handleError(TAG, ex);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view = createContentView();
            // Both the view and the visualizer are required; without either, the fragment finishes
            // instead of showing a partial ad.
            if (view != null && visualizer != null) {
                Context cx = getActivity();
                FrameLayout viewContainer = new FrameLayout(cx);
                viewContainer.setBackgroundColor(AdColors.getBackgroundColor(cx));
                
                // Converts 10 dp to pixels; at a display density of 2.0 this gives 20 px of
                // padding on each side.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, cx.getResources().getDisplayMetrics());
                ImageView closeBt = new ImageView(cx);
                closeBt.setPadding(padding, padding, padding, padding);
                closeBt.setImageResource(R.drawable.ub_interstitial_ad_close_button);
                closeBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity activity = getActivity();
                        // Closing finishes the whole activity, and the check avoids finishing one
                        // that is already finishing.
                        if (activity != null && !activity.isFinishing()) {
                            activity.finish();
                        }
                    }
                });
                
                BaseAd advertisement = visualizer.getAdvertisement();
                
                int width = advertisement.getType().getWidthPx(cx);
                int height = advertisement.getType().getHeightPx(cx);
                
                // A non-positive size from the ad type means the content fills the container on
                // that axis.
                if (width <= 0) {
                    width = FrameLayout.LayoutParams.MATCH_PARENT;
                }
                
                if (height <= 0) {
                    height = FrameLayout.LayoutParams.MATCH_PARENT;
                }
                
                viewContainer.addView(view, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
                viewContainer.addView(closeBt, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.TOP | Gravity.END));
                
                // Runs on every view creation; AdVisualizer itself skips the request once an
                // impression is in flight or registered.
                visualizer.registerVisualization(cx);
                
                return viewContainer;
            } else {
                finishFragment();
                
                if (Config.adsDebug) {
                    Log.i(TAG, "Finishing AdActivity for invalid parameters.");
                }
                return null;
            }
        } catch (Throwable ex) {
            handleError(TAG, ex);
        }
        // Reached only after handleError has already finished the fragment.
        return null;
    }
    
    @Override
    public void onDestroy() {
        visualizer = null;
        super.onDestroy();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (visualizer != null) {
            // Writes the visualizer's keys straight into the fragment's own saved-state bundle.
            visualizer.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }
}
