/*
 * A headless fragment that opens an ad's click target once and, when the user comes back, reports
 * how long they were away. newInstance stores the ad and its click target in the arguments.
 * onCreate builds an AdClickManager from them and restores any saved timestamp. onResume then uses
 * lastClickTimestamp to choose between clicking, reporting the return, or finishing.
 * onSaveInstanceState saves the manager and the timestamp, so a recreated fragment still knows the
 * click already happened.
 */
package in.ubee.private_;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import in.ubee.api.ads.core.AdClickTarget;
import in.ubee.api.models.BaseAd;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AdClickFragment extends BaseAdFragment {
    private static final String TAG = LogHelper.tagFor(AdClickFragment.class);
    
    protected AdClickManager clickManager;
    /**
     * The elapsedRealtime value taken when the click was launched; 0 means no click has been
     * performed yet.
     */
    protected long lastClickTimestamp;
    
    public static AdClickFragment newInstance(BaseAd advertisement, AdClickTarget clickedUrls) {
        Bundle args = new Bundle();
        args.putSerializable("ad", advertisement);
        args.putSerializable("ad_click_url", clickedUrls);
        AdClickFragment fragment = new AdClickFragment();
        fragment.setArguments(args);
        
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            BaseAd advertisement = (BaseAd) getArguments().get("ad");
            AdClickTarget clickedUrls = (AdClickTarget) getArguments().get("ad_click_url");
            clickManager = new AdClickManager(advertisement, clickedUrls);
            lastClickTimestamp = 0;
            // Restoring the saved timestamp sends a recreated fragment to the delayed-report
            // branch of onResume, so the click is not launched a second time.
            if (savedInstanceState != null) {
                clickManager.restoreState(savedInstanceState);
                lastClickTimestamp = savedInstanceState.getLong("LastClickTimestamp");
            }
        } catch (Throwable ex) {
            handleError(TAG, ex);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        try {
            // A null manager means onCreate failed, so there is nothing left to do but finish.
            if (clickManager == null || (getActivity() != null && getActivity().isFinishing())) {
                finishFragment();
            } else if (lastClickTimestamp == 0) {
                // First resume: when performClick finds nothing to open it returns false, and the
                // fragment finishes without registering anything.
                if (clickManager.performClick(getActivity())) {
                    lastClickTimestamp = SystemClock.elapsedRealtime();
                    clickManager.registerClick(getActivity(), null);
                } else {
                    finishFragment();
                }
            } else {
                // A later resume happens after the user returns from the launched target; clicked
                // at 10000 ms and resumed at 25000 ms gives a delay of 15000 ms.
                long delay = SystemClock.elapsedRealtime() - this.lastClickTimestamp;
                clickManager.registerDelayedClick(getActivity(), delay, null);
                finishFragment();
            }
            
        } catch (Throwable ex) {
            handleError(TAG, ex);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            if (clickManager != null) {
                clickManager.saveState(outState);
            }
            outState.putLong("LastClickTimestamp", lastClickTimestamp);
        } catch (Throwable th) {
            handleError(TAG, th);
        }
        // super runs after the fragment's own keys are written, even when saving threw.
        super.onSaveInstanceState(outState);
    }
}
