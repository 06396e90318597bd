/*
 * Wraps WebSettings.getDefaultUserAgent, an API 17 call, which UserAgent reaches only after
 * checking the SDK version.
 */
package in.ubee.private_;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
class WebSettingsUserAgent {

    static String getDefaultUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }
}
