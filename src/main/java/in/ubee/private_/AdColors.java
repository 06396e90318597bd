/*
 * Provides one fixed colour for the SDK's full-screen ad screens.
 */
package in.ubee.private_;

import android.content.Context;
import android.graphics.Color;

/**
 * Colours of the SDK's full-screen ad screens.
 */
public final class AdColors {

    private AdColors() {}

    /**
     * @return the dimmed backdrop behind interstitial and notification ad content
     */
    public static int getBackgroundColor(Context context) {
        // An alpha of 0xCC is 204 out of 255, which makes the black about 80% opaque.
        return Color.argb(0xCC, 0, 0, 0);
    }
}
