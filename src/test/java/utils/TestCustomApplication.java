/*
 * CustomApplication as Robolectric runs it (Robolectric takes Test<ApplicationName> in its place): first
 * grants the permissions the manifest asks for, as installing the app does on a device (Robolectric grants
 * none by itself). Google Analytics checks INTERNET and ACCESS_NETWORK_STATE when it starts and turns itself
 * off without them. Its https connections to Facebook's Graph API are the device's (HttpsHandler).
 */
package utils;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import java.io.IOException;

public class TestCustomApplication extends CustomApplication {
    @Override
    public void onCreate() {
        try {
            // requestedPermissions lists the uses-permission entries of the app's own manifest;
            // granting them before super.onCreate lets the start-up checks already see them.
            shadowOf(this).grantPermissions(getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            HttpsHandler.install();
        } catch (PackageManager.NameNotFoundException | IOException e) {
            // onCreate cannot throw checked exceptions, so a missing package or a failed install
            // surfaces unchecked and fails the test run.
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
