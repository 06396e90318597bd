/*
 * Obtains a device registration ID from Google Cloud Messaging and caches it in a private
 * preferences file named "gcm". register asks GCM for an ID, stores any non-null result and
 * returns it, or returns null when the request throws IOException. getRegistrationId reads the
 * cached value back through the same getPreferences file and key.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;

public class GcmHelper {
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
    }

    public static String getRegistrationId(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        // A missing key falls back to the blank default, so absent, empty and whitespace-only
        // entries all return null and callers need only one null check.
        return (registrationId == null || registrationId.trim().length() == 0) ? null : registrationId;
    }

    private static void storeRegistrationId(Context context, String registrationId) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString("registration_id", registrationId);
        editor.commit();
    }

    public static String register(Context context) {
        com.google.android.gms.gcm.GoogleCloudMessaging gcm = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(context);
        String registrationId = null;

        try {
            Log.d("GCM", ">> GCM.register(): YOUR_GCM_SENDER_ID");
            registrationId = gcm.register("YOUR_GCM_SENDER_ID");

            // Only a non-null ID is cached, so a failed request leaves any earlier stored ID in
            // place.
            if (registrationId != null) {
                storeRegistrationId(context, registrationId);
            }
            Log.d("GCM", ">> GCM.register() OK:" + registrationId);
        }
        catch (IOException e) {
            Log.e("GCM", "<< GCM.register() Erro: " + e.getMessage(), e);
        }

        // Null here means either the IOException path ran or GCM returned null; the error is only
        // logged.
        return registrationId;
    }
}
