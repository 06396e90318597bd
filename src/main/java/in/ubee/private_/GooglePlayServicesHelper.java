package in.ubee.private_;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;

/** This class searches for the GooglePlayServices Library. It uses reflection to check its availability. */
public final class GooglePlayServicesHelper {

	/** Cached results of the availability and advertising id checks. */
	private static Boolean playServicesAvailable, adIdChecked;

	/** This is the field we want from Google Play Services. */
	private static String cachedAdvertisingId;

	/** This is the LimitAdTracking.isLimitAdTrackingEnabled field we want from Google Play Services. Cached after the first lookup. */
	private static Boolean limitAdTrackingEnabled;

	/**
	 * Returns "" for SUCCESS and for unknown codes, and callers test the length to pick a log
	 * format. The case labels are constant ints inlined at compile time.
	 */
	public static String errorCodeToString(int code) {
		String result = "";
		final boolean success = code == ConnectionResult.SUCCESS;
		if (!success) {
			switch (code) {
				case ConnectionResult.SERVICE_MISSING:
					result = "Service Missing";
					break;
				case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
					result = "Service Version Update Required";
					break;
				case ConnectionResult.SERVICE_DISABLED:
					result = "Service Disabled";
					break;
				case ConnectionResult.SIGN_IN_REQUIRED:
					result = "Sign in Required";
					break;
				case ConnectionResult.INVALID_ACCOUNT:
					result = "Invalid Account";
					break;
				case ConnectionResult.RESOLUTION_REQUIRED:
					result = "Resolution Required";
					break;
				case ConnectionResult.NETWORK_ERROR:
					result = "Network Error";
					break;
				case ConnectionResult.INTERNAL_ERROR:
					result = "Internal Error";
					break;
				case ConnectionResult.SERVICE_INVALID:
					result = "Service Invalid";
					break;
				case ConnectionResult.DEVELOPER_ERROR:
					result = "Developer error";
					break;
				case ConnectionResult.LICENSE_CHECK_FAILED:
					result = "License check failed";
					break;
				case ConnectionResult.CANCELED:
					result = "Canceled";
					break;
				case ConnectionResult.TIMEOUT:
					result = "Timeout";
					break;
				case ConnectionResult.INTERRUPTED:
					result = "Interrupted";
					break;
				case ConnectionResult.API_UNAVAILABLE:
					result = "API Unavailable";
					break;
				case ConnectionResult.SIGN_IN_FAILED:
					result = "Sign in Failed";
					break;
				case ConnectionResult.SERVICE_UPDATING:
					result = "Service Updating";
					break;
				default:
					result = "";
					break;
			}
		}

		return result;
	}

	/**
	 * Needs working Play Services and the Geofence class on the classpath.
	 */
	public static synchronized boolean isGeofenceAvailable(final Context context) {
		return isClassAvailable(context, "com.google.android.gms.location.Geofence");
	}

	@SuppressWarnings("rawtypes")
	private static boolean isClassAvailable(final Context context, final String className) {
		// The class is looked up only when Play Services reported SUCCESS. Otherwise this returns
		// false without trying.
		boolean available = false;
		if (isPlayServicesAvailable(context)) {
			try {
				final Class clazz = Class.forName(className);
				available = clazz != null;
			} catch (ClassNotFoundException e) {
				SdkLogger.warn("GooglePlayServices access error: Unable to obtain class " + className);
			}
		}
		return available;
	}

	/**
	 * Retrieves current advertising id/device id.
	 * 
	 * @return unique identifier for the device or null if the device has no google play services or the advertising id could not be retrieved
	 */
	public static synchronized String getAdvertisingId(final Context context) {
		// adIdChecked is set after the first attempt whether or not it succeeded. A failure is
		// therefore cached, and later calls return null without retrying.
		if (adIdChecked == null) {
			if (isAdvertisingIdClientAvailable(context)) {
				try {
					// getAdvertisingIdInfo blocks and is rejected on the main thread by the
					// library. Such an exception lands in the catch.
					AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
					cachedAdvertisingId = info.getId();
				} catch (final Exception e) {
					SdkLogger.warn("GooglePlayServices access error: Unable to obtain AdvertisingIdClient.getAdvertisingIdInfo()");
				}
			}
			adIdChecked = !Validator.isEmpty(cachedAdvertisingId);
		}
		return cachedAdvertisingId;
	}

	/**
	 * Check if 'Limit Ad Tracking' setting is enabled.
	 * 
	 * @return true if the advertising id was retrieved and Limit Ad Tracking was enabled, false otherwise (devices with no Google Play services count as false).
	 */
	public static synchronized boolean isLimitAdTrackingEnabled(final Context context) {
		// Fetches the info separately from getAdvertisingId. Any failure caches false for the rest
		// of the process.
		if (limitAdTrackingEnabled == null) {
			if (isAdvertisingIdClientAvailable(context)) {
				try {
					final AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
					limitAdTrackingEnabled = info.isLimitAdTrackingEnabled();
				} catch (final Exception ignored) {
					SdkLogger.warn("GooglePlayServices access error: Unable to obtain AdvertisingIdClient.getAdvertisingIdInfo()");
				}
			}

			if (limitAdTrackingEnabled == null) {
				limitAdTrackingEnabled = false;
			}
		}

		return limitAdTrackingEnabled;
	}

	/**
	 * Check if Google Play Services framework is available and working
	 * 
	 * @return true if available and working without problems.
	 */
	private static synchronized boolean isPlayServicesAvailable(final Context context) {
		// Cached on the first call, including a false from a failed lookup.
		if (playServicesAvailable == null) {

			DependencyChecker.checkNotUiThread("GooglePlayServices isAvailable");

			Integer resultCode = null;
			try {
				// Called through reflection so GooglePlayServicesUtil is never referenced
				// directly. A missing class or method ends in the catch.
				final MethodInvoker invoker = new MethodInvoker(null, "isGooglePlayServicesAvailable");
				final Object result = invoker.setTargetClass(Class.forName("com.google.android.gms.common.GooglePlayServicesUtil"))
						.addParameter(Context.class, context).invoke();
				if (result != null) {
					resultCode = (Integer) result;
					playServicesAvailable = resultCode.equals(ConnectionResult.SUCCESS);
				}
			} catch (Exception ignored) {
			} finally {
				// Whatever failed, the cache ends up false, so the lookup runs only once.
				if (playServicesAvailable == null) {
					playServicesAvailable = false;
				}

				if (!playServicesAvailable) {
					// A result code means the library answered with an error. Null means the call
					// itself failed.
					if (resultCode != null) {
						final String errorString = errorCodeToString(resultCode);
						if (errorString.length() > 0) {
							SdkLogger.warn("GooglePlayServices access error. GooglePlayServices isAvailable returned error code: " + resultCode + " (" + errorString + ")");
						} else {
							SdkLogger.warn("GooglePlayServices access error. GooglePlayServices isAvailable returned error code: " + resultCode);
						}
					} else {
						SdkLogger.warn("GooglePlayServices access error. Did you add the 'com.google.android.gms:play-services' dependency?");
					}
				}
			}
		}

		return playServicesAvailable;
	}

	/**
	 * Every synchronized method here locks the class, so nested calls re-enter the same lock, and
	 * one slow lookup blocks the others.
	 */
	private static synchronized boolean isAdvertisingIdClientAvailable(Context context) {
		return isClassAvailable(context, "com.google.android.gms.ads.identifier.AdvertisingIdClient");
	}
}
