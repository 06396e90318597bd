/*
 * Reads display metrics from the context's resources and the power state from PowerManager. The
 * instance form keeps the one metrics object taken at construction, while the static forms read
 * fresh metrics on each call.
 */
package in.ubee.private_;

import android.content.Context;
import android.os.PowerManager;
import android.util.DisplayMetrics;

/**
 * Screen metrics of the device and whether its screen is on.
 */
public final class DisplayMetricsProvider {

    private final DisplayMetrics metrics;

    private DisplayMetricsProvider(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public static DisplayMetricsProvider getInstance(Context context) {
        // A new provider on each call; nothing is cached between calls.
        return new DisplayMetricsProvider(context);
    }

    /**
     * @return the screen width in px
     */
    public float getScreenWidth() {
        return metrics.widthPixels;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * @return the screen size in dp
     */
    public static ScreenSize getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixels are divided by density and rounded: 1080 px at density 2.625 gives 411.43, so 411
        // dp.
        return new ScreenSize(Math.round(dm.widthPixels / dm.density), Math.round(dm.heightPixels / dm.density));
    }

    /**
     * @return the screen size in px
     */
    public static ScreenSize getDisplaySize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new ScreenSize(dm.widthPixels, dm.heightPixels);
    }

    /**
     * @return true while the screen is on (the device is interactive)
     */
    public static boolean isScreenActive(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // When no PowerManager is available, the screen is treated as on.
        return pm == null || pm.isInteractive();
    }
}
