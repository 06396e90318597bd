/*
 * Builds the paths of the SDK's crowdsourcing folders under the app's private files directory.
 */
package in.ubee.private_;

import android.content.Context;

import java.io.File;

/**
 * The SDK's folders in the app's private files.
 */
public final class AppDirectories {

    public static final class Crowdsourcing {
        public static File getSegmentDir(Context context) {
            // Only a File object is built here and the folder is not created, so whoever writes
            // into it must create it first.
            return new File(context.getFilesDir(), "ubee/crowdsourcing/segments");
        }

        public static File getWifiDir(Context context) {
            return new File(context.getFilesDir(), "ubee/crowdsourcing/wifi");
        }

        private Crowdsourcing() {
        }
    }

    private AppDirectories() {
    }
}
