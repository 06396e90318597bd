/*
 * Checks that the host app and device meet the library's needs: Android version, registration
 * credentials, manifest permissions, the declared ad activity and receiver, bundled libraries and
 * sensors. The SDK, registration and checkPermissions checks throw. The library, activity,
 * receiver and vibration checks only log through SdkLogger and report through a boolean or by
 * disabling the ads module. Each registration check calls checkSdkVersion first, so an unsupported
 * device fails with InvalidAndroidSDKVersion before credentials are read. Credentials are
 * AuthToken values from ModelRegistry: primary models for ads, secondary models for maps.
 */
package in.ubee.private_;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.webkit.URLUtil;

import in.ubee.api.ModelRegistry;
import in.ubee.api.Module;
import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.AdReceiver;
import in.ubee.api.exception.InvalidAndroidSDKVersion;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.location.LocationService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class DependencyChecker extends Validator {

	/**
	 * If any of these is missing, checkPermissions logs each missing one and then throws.
	 */
	private static final String[] REQUIRED_PERMISSIONS = { Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE };

	private static final String[] NETWORK_PERMISSIONS = { Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
			Manifest.permission.CHANGE_WIFI_STATE };

	/**
	 * These only lead to a warning, and only when both are missing.
	 */
	private static final String[] LOCATION_PERMISSIONS = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

	/**
	 * InvalidAndroidSDKVersion must be unchecked, since no throws clause is declared; the message
	 * reports both the minimum and the current level.
	 */
	public static void checkSdkVersion() {
		if (!isSdkSupported()) {
			String message = String.format(Locale.US, "This device SDK version is below the minimum required version. Minimum: %s, Current %s",
					Build.VERSION_CODES.ICE_CREAM_SANDWICH, Build.VERSION.SDK_INT);
			throw new InvalidAndroidSDKVersion(message);
		}
	}

	/**
	 * Passes if either the primary or the secondary models hold a complete token, and fails only
	 * when both are incomplete.
	 */
	public static void checkAppRegistered(Context context) throws AdUnauthorizedException {
		checkSdkVersion();
		if (!isRegistered(ModelRegistry.getPrimaryModels(context)) && !isRegistered(ModelRegistry.getSecondaryModels(context))) {
			throw new AdUnauthorizedException("You must register your application before using this service");
		}
	}

	public static void checkRegistrationId(AuthToken registrationId) throws AdUnauthorizedException {
		checkSdkVersion();
		if (!isRegistered(registrationId)) {
			throw new AdUnauthorizedException("You must register your application with an id before using this service");
		}
	}

	/**
	 * True when the device reports a default sensor of the given Sensor type; getDefaultSensor
	 * returns null when there is none.
	 */
	public static boolean hasSensor(Context context, int type) {

		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(type);
		return sensor != null;
	}

	/**
	 * checkCallingOrSelfPermission also counts a permission held by the calling process of an IPC,
	 * not just this app.
	 */
	public static boolean hasPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Accepts only http or https URLs; any other scheme gives false.
	 */
	public static boolean isHttpUrl(String url) {
		return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
	}

	public static void checkAdsRegistered(Context context) throws AdUnauthorizedException {
		checkSdkVersion();
		if (!isRegistered(ModelRegistry.getPrimaryModels(context))) {
			throw new AdUnauthorizedException("You must register your application for ads before using this service");
		}
	}

	public static boolean isSdkSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/**
	 * A token counts only if it is non-null and both its app id and its secret are non-empty per
	 * Validator.isEmpty.
	 */
	public static boolean isRegistered(AuthToken authToken) {
		return authToken != null && !isEmpty(authToken.getAppId()) && !isEmpty(authToken.getAppSecret());
	}

	/**
	 * Probes each library by class name, so a missing one shows up as a logged error, not a crash;
	 * it never throws.
	 */
	public static void checkLibraries() {
		List<String> errors = new ArrayList<String>();
		try {
			Class.forName("android.support.v4.util.LruCache");
		} catch (ClassNotFoundException e) {
			errors.add("Android Support v4");
		}

		try {
			Class.forName("com.google.protobuf.GeneratedMessage");
		} catch (ClassNotFoundException e) {
			errors.add("Protocol Buffer");
		}

		if (errors.size() > 0) {
			SdkLogger.error("Configuration error detected (Missing Library Dependencies). Check your log for the errors");
			for (String error : errors) {
				SdkLogger.error("Missing library: " + error);
			}
		}

	}

	public static void checkMapsRegistered(Context context) throws AdUnauthorizedException {
		checkSdkVersion();
		if (!isRegistered(ModelRegistry.getSecondaryModels(context))) {
			throw new AdUnauthorizedException("You must register your application for maps before using this service");
		}
	}

	/**
	 * Same as checkPermissions, but a missing required permission is logged as a warning instead
	 * of thrown.
	 */
	public static void checkPermissionsSafely(Context context) {
		try {
			checkPermissions(context);
		} catch (UbeeAPIException e) {
			SdkLogger.warn(e.getMessage());
		}
	}

	/**
	 * Resolves an explicit intent for LocationService; an empty result means no matching service
	 * is declared for this package.
	 */
	public static boolean hasLocationService(Context context) {
		Intent intent = new Intent(context, LocationService.class);
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> resolveInfo = packageManager.queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY);
		int size = resolveInfo.size();
		return size > 0;
	}

	/**
	 * @throws UbeeAPIException if missing REQUIRED Permissions
	 */
	public static void checkPermissions(Context context) throws UbeeAPIException {

		// Location permissions are checked first and never cause the throw below.
		checkLocationPermission(context);

		// Every missing permission is gathered before logging, so all gaps show at once; e.g.
		// lacking INTERNET and CHANGE_WIFI_STATE logs two warnings and then throws once.
		List<String> missingRequiredPermissions = new ArrayList<String>(REQUIRED_PERMISSIONS.length);
		for (String permission : REQUIRED_PERMISSIONS) {
			if (!hasPermission(context, permission)) {
				missingRequiredPermissions.add(permission);
			}
		}

		for (String missingRequiredPermission : missingRequiredPermissions) {
			SdkLogger.warn("Missing permission: " + missingRequiredPermission);
		}

		if (!missingRequiredPermissions.isEmpty()) {
			throw new UbeeAPIException("Required permissions missing. Verify your log for the missing permissions with the tag InLocoMedia");
		}
	}

	/**
	 * If the package info can't be read or lists no activities, it returns early without disabling
	 * anything.
	 */
	public static void checkActivities(Context context) {
		boolean found = false;
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (packageInfo.activities == null) {
				return;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}

		for (ActivityInfo activityInfo : packageInfo.activities) {
			if (AdActivity.class.getName().equals(activityInfo.name)) {
				found = true;
				break;
			}
		}

		// A missing AdActivity switches the ads module off instead of throwing.
		if (!found) {
			Module.ADS.disable();
			SdkLogger.error("Missing required Activity: " + AdActivity.class.getName() + ". Did you declared the AdActivity in your AndroidManifest file?");
		}
	}

	/**
	 * Returns true only when exactly one receiver resolves for AdReceiver and its declared class
	 * is AdReceiver itself. Zero receivers, several, a different class or an unloadable name each
	 * log an error and give false.
	 */
	public static boolean checkAdReceiver(Context context) {
		boolean result = true;
		PackageManager packageManager = context.getPackageManager();

		final Intent intent = new Intent(context, AdReceiver.class);
		List<ResolveInfo> resolveInfo = packageManager.queryBroadcastReceivers(intent, PackageManager.GET_INTENT_FILTERS);
		int size = resolveInfo.size();
		if (size == 0) {
			SdkLogger.error("in.ubee.api.ads.AdReceiver receiver not found. Did you declared the AdReceiver in your AndroidManifest file?");
			result = false;
		} else if (size == 1) {
			String receiver = resolveInfo.get(0).activityInfo.name;
			try {
				Class<?> clazz = Class.forName(receiver);
				// equals, not isAssignableFrom, so a subclass of AdReceiver is rejected as well.
				if (!AdReceiver.class.equals(clazz)) {
					SdkLogger.error(receiver + " must be of type in.ubee.api.ads.AdReceiver. Fix it and good luck!");
					result = false;
				}
			} catch (ClassNotFoundException e) {
				SdkLogger.error(receiver + " not found. Check the name of the AdReceiver declared in your AndroidManifest file.");
				result = false;
			}
		} else {
			SdkLogger.error("There is more than one AdReceiver declared in your AndroidManifest file for the same intent filter.");
			result = false;
		}

		return result;
	}

	public static boolean checkVibratePermission(Context context) {
		boolean hasPermission = true;
		// Logs a warning and returns false when VIBRATE is not granted.
		if (context.checkCallingOrSelfPermission(Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED) {
			SdkLogger.warn("NotificationAdRequest has vibration enabled but the permission is missing. Vibration will be disabled");
			hasPermission = false;
		}
		return hasPermission;
	}

	/**
	 * Whether every part of an address (country, state, region, city, neighbourhood) is known.
	 */
	public static boolean isAddressComplete(final String... parts) {
		// With no arguments the loop never runs and the result is true; a null or zero-length part
		// returns false at once.
		for (final String part : parts) {
			if (part == null || part.length() == 0) {
				return false;
			}
		}
		return true;
	}

	private static void checkLocationPermission(final Context context) {

		final List<String> missingPermissions = new ArrayList<String>(LOCATION_PERMISSIONS.length);
		for (final String permission : LOCATION_PERMISSIONS) {
			if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				missingPermissions.add(permission);
			}
		}

		// Warns only when every location permission is missing, so holding just fine or just
		// coarse location is enough.
		if (missingPermissions.size() == LOCATION_PERMISSIONS.length) {
			SdkLogger.warn("No Location Permission found. It's recommended to add either "
					+ Manifest.permission.ACCESS_FINE_LOCATION + " or " + Manifest.permission.ACCESS_COARSE_LOCATION + " in your AndroidManifest File");
		}
	}

}
