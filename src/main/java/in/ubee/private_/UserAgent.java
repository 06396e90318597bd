/*
 * Returns the device's default WebView user agent, computed once and cached in a static field. API
 * 17 and later use WebSettings.getDefaultUserAgent. Older versions build a WebSettings through its
 * non-public constructor by reflection. If that fails, UserAgentLoader runs on the main thread
 * while this method waits until the loader stores the value.
 */
package in.ubee.private_;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Constructor;

public final class UserAgent {

    /**
     * Also written by UserAgentLoader while getUserAgent waits holding the class lock.
     */
    static String userAgent;



    public static synchronized String getUserAgent(Context context) {

        if (userAgent == null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                userAgent = WebSettingsUserAgent.getDefaultUserAgent(context);

            } else {
                try {
                    Constructor<WebSettings> constructor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
                    // The constructor is not public, so access is opened here and closed again in
                    // the finally block.
                    constructor.setAccessible(true);

                    try {
                        WebSettings settings = constructor.newInstance(context, null);

                        userAgent = settings.getUserAgentString();

                    } finally {
                        constructor.setAccessible(false);
                    }
                } catch (Exception e) {
                    final ValueHolder waitHolder = new ValueHolder(true);

                    ThreadDispatcher.runOnMain(new UserAgentLoader(context, waitHolder));

                    synchronized (waitHolder) {

                        // Loops because wait can return early or be interrupted; only the loader
                        // setting the flag to false ends the wait.
                        while ((boolean) waitHolder.getValue()) {
                            try {
                                waitHolder.wait();
                            } catch (InterruptedException ex) {
                                //ignore
                            }
                        }
                    }
                }
            }
        }

        return userAgent;
    }

}
