/*
 * Runs on the main thread for UserAgent. It reads the user agent from a temporary WebView,
 * destroys the view, then clears the shared flag and wakes the waiting caller.
 */
package in.ubee.private_;

import android.content.Context;
import android.webkit.WebView;

final class UserAgentLoader implements Runnable {

    final Context context;
    final ValueHolder waitHolder;

    UserAgentLoader(Context context, ValueHolder waitHolder) {
        this.context = context;
        this.waitHolder = waitHolder;
    }

    public void run() {

        WebView webView = new WebView(context);
        UserAgent.userAgent = webView.getSettings().getUserAgentString();
        webView.destroy();

        // The flag is set under the holder's lock, so the waiter's loop sees false even if this
        // runs before the waiter starts waiting.
        synchronized (waitHolder) {
            waitHolder.setValue(false);
            waitHolder.notifyAll();
        }

    }

}
