package in.ubee.api.ads.interstitial;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.core.AdClickTarget;
import in.ubee.api.ads.core.InterstitialAdHolder;
import in.ubee.api.models.BaseAd;
import in.ubee.api.ui.views.AdWebView;
import in.ubee.api.ui.views.AdWebViewListener;
import in.ubee.private_.AdContentFragment;
import in.ubee.private_.LogHelper;

/**
 * This class is the View layer of the interstitial.
 * <p/>
 * Usage of this class is more or less
 * internal and there should never be a need to create an
 * instance of it manually, rather you should use the {@link in.ubee.api.ads.interstitial.InterstitialAd}
 * class and call the available load and show methods.
 * <p/>
 * This class can be used to inflate a view hierarchy with a fragment transaction as follows:
 * <p/>
 * <pre class="prettyprint">
 * InterstitialAdFragment ad = InterstitialAdFragment.newInstance();
 * FragmentTransaction transaction = getFragmentManager().beginTransaction();
 * transaction.add(defaultScreenId, ad);
 * transaction.commit();
 * </pre>
 * <p/>
 * The {@link in.ubee.api.ads.core.InterstitialAdHolder} class is used to retrieve the instance
 * of the ad to be displayed. The {@link InterstitialAdFragment#onAttach(android.app.Activity) onAttach}
 * method is also used to access the Activity context and do the following things:
 * <ul>
 *   <li>set the orientation of the interstitial</li>
 * </ul>
 *
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class InterstitialAdFragment extends AdContentFragment {

  public static final String TAG = LogHelper.tagFor(InterstitialAdFragment.class);

  /**
   * Set in onAttach from InterstitialAdHolder. When it is null, no content view is created.
   */
  InterstitialAd ad;

  /**
   * @return a new fragment instance of this class
   */
  public static InterstitialAdFragment newInstance() {
    return new InterstitialAdFragment();
  }

  @Override
  public BaseAd getAdvertisement() {
    return ad == null ? null : ad.getAd();
  }

  @Override
  public View createContentView() {
    AdWebView view = null;

    if (ad != null) {
      view = (AdWebView) ad.getContent();

      // A view can have only one parent, so it is detached from any earlier one before the
      // fragment adds it.
      ViewGroup parent = (ViewGroup) view.getParent();
      if (parent != null) {
        parent.removeView(view);
      }

      view.setAdWebViewClient(new AdWebViewListener() {

        @Override
        public void onAdClicked(AdWebView view, String url) {
          // The listener hears about leaving the app before the click activity is started.
          ad.notifyOnAdLeftApplication();

          Activity activity = getActivity();
          AdActivity.startActivityToManageAdClick(activity, ad.getAd(), AdClickTarget.fromClick(ad.getAd(), url));
        }
      });

      // Fires each time the content view is created.
      ad.notifyOnAdOpened();
    }

    return view;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    try {
      ad = InterstitialAdHolder.getInstance().getAd();
      if (ad != null) {
        // Only ORIENTATION_LANDSCAPE gives landscape; any other value, including -1, gives sensor
        // portrait.
        if (ad.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
          activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        } else {
          activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
      }

    } catch (Throwable t) {
      // Errors go to handleError and are not thrown from onAttach.
      handleError(TAG, t);
    }
  }

  @Override
  public void onDestroy() {
    try {
      if (ad != null) {
        // onAdClosed fires before destroy() releases the web view. Clearing ad prevents a second
        // close notification.
        ad.notifyOnAdClosed();
        ad.destroy();
        ad = null;
      }

    } catch (Throwable t) {
      handleError(TAG, t);
    }

    super.onDestroy();
  }
}
