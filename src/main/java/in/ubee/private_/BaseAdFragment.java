/*
 * Base for the ad fragments: an error is uploaded under the ADS module and then ends the host
 * activity, and back presses are not consumed unless a subclass overrides handleBackPressed.
 */
package in.ubee.private_;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.os.Build;

import in.ubee.api.Module;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BaseAdFragment extends Fragment {
    private boolean finished = false;
    
    protected void handleError(String tag, Throwable th) {
        CriticalErrorManager.notifyErrorUpload(tag, th, Module.ADS, true);
        finishFragment();
    }
    
    public boolean handleBackPressed() {
        return false;
    }
    
    /**
     * Finishes the whole host activity; when the fragment is detached, only the flag is set.
     */
    public void finishFragment() {
        this.finished = true;
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
