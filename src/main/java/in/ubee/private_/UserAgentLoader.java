package in.ubee.private_;

import android.content.Context;
import android.webkit.WebView;

/**
 * Runs on the main thread to create a WebView. It stores the user agent, then releases the caller
 * waiting in UserAgent.
 */
final class UserAgentLoader implements Runnable {

    final Context context;
    final ValueHolder waitHolder;

    UserAgentLoader(Context context, ValueHolder waitHolder) {
        this.context = context;
        this.waitHolder = waitHolder;
    }

    public void run() {

        UserAgent.userAgent = (new WebView(context)).getSettings().getUserAgentString();

        // The flag changes under the holder's lock, so the waiter sees it when notified.
        synchronized (waitHolder) {
            waitHolder.setValue(false);
            waitHolder.notifyAll();
        }

    }

}
