/*
 * One activity hosts every ad screen, and the ExecutionMode chosen by the static launch helpers
 * selects the fragment and theme. The helpers reject missing input, pack the mode, ad and click
 * target into intent extras, and add a new-task flag when the caller is not an Activity. onCreate
 * initialises the SDK and reads the mode from saved state first, then from the intent. It reuses
 * the fragment found by tag after recreation, or else creates one. The interstitial ad travels
 * through InterstitialAdHolder rather than the intent and is cleared in onDestroy. Any error is
 * reported to CriticalErrorManager and the activity finishes.
 */
package in.ubee.api.ads;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import in.ubee.android.R;
import in.ubee.api.Config;
import in.ubee.api.Module;
import in.ubee.api.Ubee;
import in.ubee.api.UbeeOptions;
import in.ubee.api.ads.core.AdClickTarget;
import in.ubee.api.ads.core.InterstitialAdHolder;
import in.ubee.api.ads.interstitial.InterstitialAd;
import in.ubee.api.ads.interstitial.InterstitialAdFragment;
import in.ubee.api.ads.notification.NotificationAdFragment;
import in.ubee.api.models.BaseAd;
import in.ubee.api.models.NotificationAdData;
import in.ubee.private_.AdClickFragment;
import in.ubee.private_.AdWebViewFragment;
import in.ubee.private_.BaseAdFragment;
import in.ubee.private_.CriticalErrorManager;
import in.ubee.private_.LogHelper;

/**
 * All ad activities can be handled by this one class
 */
@SuppressLint("Registered")
public class AdActivity extends Activity {
	/**
	 * Extra and saved-state key for the mode; the same key is used for both so getExecutionMode
	 * can read either bundle.
	 */
	private static final String EXTRA_PARAM_EXECUTION_MODE = "ExecutionMode";
	private static final String TAG = LogHelper.tagFor(AdActivity.class);
	// advertising data
	private static final String EXTRA_PARAM_ADVERTISEMENT = "advertisement";
	/**
	 * Extra key for the AdClickTarget, which holds the click URLs.
	 */
	private static final String EXTRA_PARAM_AD_CLICK_URLS = "ad_click_urls";
	/**
	 * Stays null when onCreate returns early because ADS is disabled.
	 */
	private ExecutionMode mMode;
	/**
	 * Kept so back presses can be offered to it; after recreation it is the restored fragment
	 * found by tag.
	 */
	private BaseAdFragment mAdFragment;

	// let the ad fragment consume the back press first
	@Override
	public void onBackPressed() {
		try {
			// Order is important - 'super' call is after handling
			if (mAdFragment != null) {
				// A true result means the fragment consumed the press, so the activity is not
				// closed.
				if (mAdFragment.handleBackPressed()) {
					return;
				}
			}

			// Runs only after the fragment declined the press, because calling it first would
			// close the activity before the fragment could react.
			super.onBackPressed();

		} catch (final Throwable e) {
			onError(e);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// Initialisation happens before the module check, so that check sees the state
			// produced by init.
			Ubee.init(AdActivity.this, UbeeOptions.getInstance(this));

			if (!Module.ADS.isEnabled()) {
				// Returns without finishing or adding a fragment; onResume then finishes the
				// activity because ADS is still disabled.
				return; //ignored launch
			}

			// capture initial mode
			mMode = getExecutionMode(savedInstanceState, getIntent());

			// set dedicated theme
			setThemeByMode(mMode);

			// capture advertisement fragment
			mAdFragment = (BaseAdFragment) getFragmentManager().findFragmentByTag(TAG);

			// A fragment found under TAG means the system restored it, and adding a new one would
			// stack a second ad screen.
			final boolean recreate = (mAdFragment != null);

			if (!recreate) {
				// create ad fragment
				mAdFragment = newAdFragmentByMode(mMode, getIntent());

				// create fragment instance
				getFragmentManager().beginTransaction().add(android.R.id.content, mAdFragment, TAG).commit();
			}
			
			// process create
			if (Config.adsDebug) {
				// The log text depends on the mode and on whether the fragment was restored.
				Log.i(TAG, getLogMessageByMode(mMode, recreate));
			}

		} catch (final Throwable e) {
			onError(e);
		}
	}

	@Override
	protected void onDestroy() {
		// clean up
		if (mMode == ExecutionMode.SHOW_INTERSTITIAL_AD_BANNER) {
			// Only interstitial launches fill the holder, so only that mode clears it, which
			// releases the ad once the screen is gone.
			InterstitialAdHolder.getInstance().setAd(null);
		}

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// finish if Ubee ADs not enabled
		if (!Module.ADS.isEnabled()) {
			// Finishes on every resume while ADS is disabled, including right after the early
			// return in onCreate.
			finish();

			if (Config.adsDebug) {
				Log.i(TAG, "AdActivity will be finished. Environment.Module.ADS is not valid.");
			}
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// capture mode before killed
		outState.putSerializable(EXTRA_PARAM_EXECUTION_MODE, mMode);

		super.onSaveInstanceState(outState);
	}

	// ==============================================================================================================
	// PRIVATE
	// ==============================================================================================================

	private static ExecutionMode getExecutionMode(final Bundle savedInstanceState, final Intent launchIntent) {
		// Saved state wins over the intent because onSaveInstanceState stores the mode there, so a
		// recreated activity keeps its mode.
		final Bundle bundle = (savedInstanceState != null ? savedInstanceState : launchIntent.getExtras());

		return (ExecutionMode) bundle.getSerializable(EXTRA_PARAM_EXECUTION_MODE);
	}

	private static String getLogMessageByMode(final ExecutionMode mode, final boolean recreate) {
		// For example, recreate true with MANAGE_AD_CLICK yields "Restarting AdActivity for
		// managing ad click".
		String message = (recreate ? "Restarting" : "Creating") + " AdActivity ";

		switch (mode) {
			case MANAGE_AD_CLICK: {
				message += "for managing ad click";
			}
				break;

			case SHOW_NOTIFICATION_AD_BANNER: {
				message += "to show notification ad";
			}
				break;

			case SHOW_INTERSTITIAL_AD_BANNER: {
				message += "to show interstitial ad";
			}
				break;

			case SHOW_AD_CONTENT_IN_WEB_VIEW: {
				message += "to show content using web view";
			}
				break;
		}

		return message;
	}

	private static BaseAdFragment newAdFragmentByMode(final ExecutionMode mode, final Intent launchIntent) {
		// Stays null if the mode matches none of the four cases.
		BaseAdFragment adFragment = null;

		// collect data
		final BaseAd ad = (BaseAd) launchIntent.getSerializableExtra(EXTRA_PARAM_ADVERTISEMENT);
		// Null when the launch put no target extra, which is true for interstitial and
		// notification launches.
		final AdClickTarget targetInfo = (AdClickTarget) launchIntent.getSerializableExtra(EXTRA_PARAM_AD_CLICK_URLS);

		switch (mode) {
			case MANAGE_AD_CLICK: {
				adFragment = AdClickFragment.newInstance(ad, targetInfo);
			}
				break;

			case SHOW_NOTIFICATION_AD_BANNER: {
				// Notification launches store NotificationAdData as the ad extra, so the cast
				// holds for them.
				adFragment = NotificationAdFragment.newInstance((NotificationAdData) ad);
			}
				break;

			case SHOW_INTERSTITIAL_AD_BANNER: {
				// Takes no arguments; the ad was placed in InterstitialAdHolder by
				// startActivityToShowInterstitialAd before launch.
				adFragment = InterstitialAdFragment.newInstance();
			}
				break;

			case SHOW_AD_CONTENT_IN_WEB_VIEW: {
				// targetInfo is non-null here because the web-view launch helper only starts the
				// activity when it has one.
				adFragment = AdWebViewFragment.newInstance(targetInfo.getUrl());
			}
				break;
		}

		return adFragment;
	}

	/**
	 * Reports the error under the ADS module and then finishes, so a failed ad screen does not
	 * stay open.
	 */
	private void onError(final Throwable e) {
		// log
		CriticalErrorManager.notifyErrorUpload(TAG, e, Module.ADS, true);

		// abort with reason
		this.finish();
	}

	private void setThemeByMode(final ExecutionMode mode) {
		if (mode == ExecutionMode.SHOW_AD_CONTENT_IN_WEB_VIEW) {
			// Only the web-view mode changes the theme, to one with a visible action bar; it is
			// applied before the fragment is added.
			setTheme(R.style.Theme_UBAdActivity_ActionBar); // custom theme with visible ActionBar
		}
	}

	private static void startActivity(final Context context, final ExecutionMode mode, final BaseAd ad, final AdClickTarget targetInfo) {
		// compose launch intent
		final Intent launchIntent = new Intent(context, AdActivity.class);

		// Null values are left out of the intent, so the reading side gets null from
		// getSerializableExtra for them.
		if (mode != null) {
			launchIntent.putExtra(EXTRA_PARAM_EXECUTION_MODE, mode);
		}

		if (ad != null) {
			launchIntent.putExtra(EXTRA_PARAM_ADVERTISEMENT, ad);
		}

		if (targetInfo != null) {
			launchIntent.putExtra(EXTRA_PARAM_AD_CLICK_URLS, targetInfo);
		}

		// Starting an activity from a non-Activity context needs the new-task flag on Android.
		if (!(context instanceof Activity)) {
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // new task when not started from an activity
		}

		// execute activity
		context.startActivity(launchIntent);
	}

	// ==============================================================================================================
	// INTERNAL
	// ==============================================================================================================

	// handle ad click targeting URLs / web page
	public static boolean startActivityToManageAdClick(final Context context, final BaseAd ad, final AdClickTarget targetInfo) {
		// Both the ad and the click target are required; otherwise nothing starts and false is
		// returned.
		final boolean validLaunch = (ad != null && targetInfo != null);

		if (validLaunch) {
			startActivity(context, ExecutionMode.MANAGE_AD_CLICK, ad, targetInfo);
		}

		return validLaunch;
	}

	// show ad content in a web view
    public static boolean startActivityToShowAdContentInWebView(final Context context, final AdClickTarget targetInfo) {
        final boolean validLaunch = (targetInfo != null);

        if (validLaunch) {
            startActivity(context, ExecutionMode.SHOW_AD_CONTENT_IN_WEB_VIEW, null, targetInfo);
        }

        return validLaunch;
    }

	// handle interstitial ad show request
	public static boolean startActivityToShowInterstitialAd(final Context context, final InterstitialAd interstitialAd) {
		// An interstitial that is null or not yet loaded is rejected, and nothing is started.
		final boolean validLaunch = (interstitialAd != null && interstitialAd.isLoaded());

		if (validLaunch) {
			// apply ad on holder
			InterstitialAdHolder.getInstance().setAd(interstitialAd);

			startActivity(context, ExecutionMode.SHOW_INTERSTITIAL_AD_BANNER, null, null); // additional data is in holder
		}

		return validLaunch;
	}

	// handle notification ad show request
	public static boolean startActivityToShowNotificationAd(final Context context, final NotificationAdData notificationAd) {
		// Only a null notification ad is rejected; it travels as the ad extra.
		final boolean validLaunch = (notificationAd != null);

		if (validLaunch) {
			startActivity(context, ExecutionMode.SHOW_NOTIFICATION_AD_BANNER, notificationAd, null);
		}

		return validLaunch;
	}
}
