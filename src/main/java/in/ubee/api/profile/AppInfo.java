/*
 * Static helpers that derive the device and installation ids the SDK reports, and write them with
 * the device's build data into a request body. The ids fall back in a chain: the advertising id
 * first, then an MD5 of ANDROID_ID, then an MD5 of a random id kept in shared preferences.
 * appendTo is the one place that writes them into JSON.
 */
package in.ubee.api.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import in.ubee.private_.GooglePlayServicesHelper;
import in.ubee.private_.Md5Hasher;
import in.ubee.private_.Validator;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the SDK tells its servers about the device and this installation.
 */
public final class AppInfo {

    /**
     * These Build values are read once, when the class loads.
     */
    public static final String deviceModel = Build.MODEL;
    public static final String deviceManufacturer = Build.MANUFACTURER;
    public static final int osVersion = Build.VERSION.SDK_INT;

    private AppInfo() {
    }

    /**
     * The device's id as a developer lists it in UbeeOptions.setDevelopmentDevices: the MD5 of
     * ANDROID_ID, or of this installation's id where there is none.
     */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty ANDROID_ID falls back to the installation's profile id before hashing,
        // and the digest is upper-cased.
        return Md5Hasher.md5(Validator.isEmpty(androidId) ? getProfileId(context) : androidId).toUpperCase();
    }

    public static String getAdvertisingId(Context context) {
        return GooglePlayServicesHelper.getAdvertisingId(context);
    }

    /**
     * The mobile advertising id, or the device id where Play services give none.
     */
    public static String getMadId(Context context) {
        String advertisingId = getAdvertisingId(context);
        // A null or empty advertising id falls back to the hashed device id, so this never returns
        // an empty id from that path.
        return Validator.isEmpty(advertisingId) ? getDeviceId(context) : advertisingId;
    }

    /**
     * A random id made once per installation.
     */
    public static synchronized String getProfileId(Context context) {
        // Synchronized so that two threads cannot both find no id and store two different ones.
        SharedPreferences prefs = context.getSharedPreferences("in.ubee.api.profile.AppInfo", Context.MODE_PRIVATE);
        String id = prefs.getString("profile_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is on disk before it is returned and every
            // later call reads the same value.
            prefs.edit().putString("profile_id", id).commit();
        }
        return id;
    }

    /**
     * Whether some app on the device opens the url.
     */
    public static boolean canResolveUrl(Context context, String url) {
        if (Validator.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Asks the package manager for activities that handle ACTION_VIEW on the url, and any
        // match at all counts as true.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static void appendTo(Context context, JSONObject json) throws JSONException {
        // mad_id is either the advertising id or the hashed device id, as getMadId decides.
        json.put("mad_id", getMadId(context));
        json.put("device_model", deviceModel);
        json.put("device_manufacturer", deviceManufacturer);
        json.put("os_version", osVersion);
    }
}
