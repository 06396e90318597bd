package in.ubee.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import in.ubee.api.profile.AppInfo;
import in.ubee.private_.DependencyChecker;
import in.ubee.private_.StringUtils;

/**
 * Lint flags edit() without commit or apply. Every edit here is either handed to
 * StringUtils.applyEditor or committed in place.
 */
@SuppressLint("CommitPrefEdits")
/**
 * Represents configurable options of the SDK
 */
public final class UbeeOptions {

	private static final String PREFS_NAME = "in.ubee.api.UbeeOptions";
	/**
	 * Stored values are read back under these exact key strings, so changing any of them loses
	 * previously saved options.
	 */
	private static final String PREFS_ADS_KEY = "in.ubee.api.UbeeOptios#ADS_KEY";
	private static final String PREFS_ADS_SECRET = "in.ubee.api.UbeeOptios#ADS_SECRET";
	private static final String PREFS_MAPS_KEY = "in.ubee.api.UbeeOptios#MAPS_KEY";
	private static final String PREFS_MAPS_SECRET = "in.ubee.api.UbeeOptios#MAPS_SECRET";
	private static final String PREFS_DEVELOPMENT_ENABLED = "in.ubee.api.UbeeOptios#DEVELOPMENT";
	private static final String PREFS_LOGS_ENABLED = "in.ubee.api.UbeeOptios#LOGS_ENABLED";
	private static final String PREFS_CACHE_SIZE = "in.ubee.api.UbeeOptios#CACHE_SIZE";

	/**
	 * 10 * 1024 * 1024 = 10,485,760. It is computed as an int and widened to long.
	 */
	private static final long CACHE_SIZE_DEFAULT = 10 * 1024 * 1024;

	private static UbeeOptions sInstance = null;

	private final Context mContext;

	private UbeeOptions(Context context, boolean clear) {
		// Holding the application context keeps this process-wide singleton from retaining an
		// Activity.
		this.mContext = context.getApplicationContext();
		if (clear) {
			StringUtils.applyEditor(getPrefs().edit().clear());
		}
	}

	/**
	 * Get or create new instance of {@code UbeeOptions}
	 */
	public static synchronized UbeeOptions getInstance(Context context) {
		// The context is used only on the first call. Later calls return the existing instance and
		// ignore it.
		if (sInstance == null) {
			sInstance = new UbeeOptions(context, false);
		}
		return sInstance;
	}

	private SharedPreferences getPrefs() {
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns new instance of {@code UbeeOptions}, clearing the stored options
	 */
	public static synchronized UbeeOptions newInstance(Context context) {
		// Replaces the singleton and wipes the stored options. Older references share the same
		// preferences file, so they see the wipe too.
		sInstance = new UbeeOptions(context, true);
		return sInstance;
	}

	/**
	 * Function that clear all options
	 *
	 * @return true, if action succeed, else false
	 */
	public boolean clear() {
		// Unlike the setters, this writes synchronously so that success can be returned.
		return getPrefs().edit().clear().commit();
	}


	String getAdsKey() {
		return getPrefs().getString(PREFS_ADS_KEY, null);
	}


	String getAdsSecret() {
		return getPrefs().getString(PREFS_ADS_SECRET, null);
	}


	long getCacheSize() {
		return getPrefs().getLong(PREFS_CACHE_SIZE, CACHE_SIZE_DEFAULT);
	}


	String getMapsKey() {
		return getPrefs().getString(PREFS_MAPS_KEY, null);
	}


	String getMapsSecret() {
		return getPrefs().getString(PREFS_MAPS_SECRET, null);
	}

	/**
	 * Get a {@code boolean} indicating whenever we run on development
	 * environment
	 *
	 * @return {@code true} if we run on development, otherwise {@code false}
	 */
	public boolean isDevelopmentEnvironment() {
		return getPrefs().getBoolean(PREFS_DEVELOPMENT_ENABLED, false);
	}


	Boolean isLogEnabled() {
		return getPrefs().getBoolean(PREFS_LOGS_ENABLED, true);
	}

	/**
	 * Set ads unique key and secret
	 *
	 * @param adsKey    String representing unique ads key
	 * @param adsSecret String representing ads secret
	 */
	public void setAdsKey(String adsKey, String adsSecret) {
		// Key and secret go in one edit so they are saved together. A null value removes its
		// entry.
		StringUtils.applyEditor(getPrefs().edit().putString(PREFS_ADS_KEY, adsKey)
				.putString(PREFS_ADS_SECRET, adsSecret));
	}

	void setCacheSize(long size) {
		StringUtils.applyEditor(getPrefs().edit().putLong(PREFS_CACHE_SIZE, size));
	}

	/**
	 * Sets the devices that run in development mode and get test ads.
	 * Nothing is stored when this device's id is empty.
	 *
	 * @param deviceIDs Strings representing device ids
	 */
	public void setDevelopmentDevices(String... deviceIDs) {
		final String deviceID = AppInfo.getDeviceId(mContext);
		// An empty device id leaves any stored flag unchanged. A null array, or no exact
		// case-sensitive match, stores false and overwrites an earlier true.
		if (!DependencyChecker.isEmpty(deviceID)) {
			boolean isDev = false;
			if (deviceIDs != null) {
				for (String id : deviceIDs) {
					if (deviceID.equals(id)) {
						isDev = true;
						break;
					}
				}
			}

			StringUtils.applyEditor(getPrefs().edit().putBoolean(PREFS_DEVELOPMENT_ENABLED, isDev));
		}
	}

	/**
	 * Sets a state signaling development environment.
	 *
	 * @deprecated Use {@linkplain #setDevelopmentDevices(String...)} instead
	 */
	@Deprecated
	public void setDevelopmentEnvironment(boolean isDevelopmentEnvironment) {
		StringUtils.applyEditor(getPrefs().edit().putBoolean(PREFS_DEVELOPMENT_ENABLED, isDevelopmentEnvironment));
	}


	public void setLogEnabled(boolean enabled) {
		StringUtils.applyEditor(getPrefs().edit().putBoolean(PREFS_LOGS_ENABLED, enabled));
	}


	/**
	 * Set maps unique key and secret
	 *
	 * @param mapsKey    String representing unique maps key
	 * @param mapsSecret String representing maps secret
	 */
	public void setMapsKey(String mapsKey, String mapsSecret) {
		StringUtils.applyEditor(getPrefs().edit().putString(PREFS_MAPS_KEY, mapsKey)
				.putString(PREFS_MAPS_SECRET, mapsSecret));
	}

}
