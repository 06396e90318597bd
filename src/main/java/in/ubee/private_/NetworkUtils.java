/*
 * Connectivity checks built on the active network that ConnectivityManager reports. Every check
 * goes through activeNetworkInfo, which needs a context from the caller or the stored appContext.
 * When there is no active network, every check reads false.
 */
package in.ubee.private_;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

    private static Context appContext;
    /**
     * "Connecting" counts as connected, so this can pass before the link carries traffic.
     */
    public static boolean isConnected(Context context) {
        NetworkInfo networkInfo = activeNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo networkInfo = activeNetworkInfo(context);
        // Only the active network is tested, so Wi-Fi that is up but not the active network reads
        // as false.
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Throws AdNetworkException when no active network is connected or connecting.
     */
    public static void checkConnected(Context context) throws AdNetworkException {
        if(!isConnected(context)) {
            throw new AdNetworkException();
        }
    }

    public static NetworkInfo activeNetworkInfo(Context context) {
        // A null context falls back to appContext. If both are null, checkNotNull rejects the
        // call.
        context = context != null ? context : appContext;
        Validator.checkNotNull(context, "Context");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when the system reports no active network; the callers above test for that.
        return cm.getActiveNetworkInfo();
    }

}
