/*
 * Finds the pin and arrow drawables by name in the app's own package at run time. getIdentifier
 * returns 0 when the app has no drawable of that name.
 */
package in.ubee.private_;

import android.content.Context;

/**
 * Drawables of the user's position on the map, looked up by name so an app can give its own.
 */
public final class PinResources {

    private PinResources() {
    }

    public static int getPinResId(Context context) {
        return context.getResources().getIdentifier("ub_user_pin", "drawable", context.getPackageName());
    }

    public static int getArrowResId(Context context) {
        return context.getResources().getIdentifier("ub_user_arrow", "drawable", context.getPackageName());
    }
}
