/*
 * Builds ACTION_VIEW intents for a URL. Outside an Activity the NEW_TASK flag is added, since
 * Android requires it to start an activity from a non-activity context.
 */
package in.ubee.private_;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents that open a URL in whatever app handles it.
 */
public final class IntentFactory {

    private IntentFactory() {}

    public static Intent createIntent(Context context, String url) {
        return createUrlIntent(context, url);
    }

    public static Intent createUrlIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
